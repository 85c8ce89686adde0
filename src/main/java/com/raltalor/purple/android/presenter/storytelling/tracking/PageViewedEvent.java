package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;

public class PageViewedEvent extends ScreenViewEvent {

    public PageViewedEvent(final String contentId, final String contentName, final Content content) {
        super("PRESENTER_PAGE_VIEWED", contentId, contentName);
        putParameter("PAGE_ID", content.getId());
        putParameter("PAGE_ALIAS", content.getAlias());
        putParameter("PAGE_INDEX", String.valueOf(content.getPageIndex()));
        putParameter("PAGE_LABEL", content.getPageLabel());
    }
}
