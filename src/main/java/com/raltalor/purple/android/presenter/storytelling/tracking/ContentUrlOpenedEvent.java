/*
 * Builds the analytics event for a URL opened from presenter content. It records the URL together
 * with the identifiers, labels and position of the page the URL came from.
 */
package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class ContentUrlOpenedEvent extends UserInteractionEvent
{
	public ContentUrlOpenedEvent(String url, String id, String name, Content content)
	{
		super("PRESENTER_CONTENT_URL_OPENED", id, name);
		putParameter("URL", url);
		// content must not be null, since every page field is read from it.
		putParameter("PAGE_ID", content.getId());
		putParameter("PAGE_ALIAS", content.getAlias());
		putParameter("PAGE_LABEL", content.getPageLabel());
		// Numeric page values are stored as strings. Titles and sections are flattened to text
		// through BundleUtils.
		putParameter("PAGE_INDEX", String.valueOf(content.getPageIndex()));
		putParameter("PAGE_NUMBER", String.valueOf(content.getPageNumber()));
		putParameter("PAGE_TITLE", BundleUtils.toText(content.getTitles()));
		putParameter("PAGE_SECTION", BundleUtils.toText(content.getSections()));
	}
}
