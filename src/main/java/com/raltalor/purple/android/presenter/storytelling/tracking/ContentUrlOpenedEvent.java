package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;

/**
 * Tracking event for a URL opened from a page. content must be non-null. Page index and number are
 * sent as decimal strings.
 */
public class ContentUrlOpenedEvent extends TrackingEvent
{
	public ContentUrlOpenedEvent(String url, String id, String name, Content content)
	{
		super("PRESENTER_CONTENT_URL_OPENED", id, name);
		addParameter("URL", url);
		addParameter("PAGE_ID", content.getId());
		addParameter("PAGE_ALIAS", content.getAlias());
		addParameter("PAGE_LABEL", content.getPageLabel());
		addParameter("PAGE_INDEX", String.valueOf(content.getPageIndex()));
		addParameter("PAGE_NUMBER", String.valueOf(content.getPageNumber()));
		addParameter("PAGE_TITLE", BundleUtils.toDisplayString(content.getTitles()));
		addParameter("PAGE_SECTION", BundleUtils.toDisplayString(content.getSections()));
	}
}
