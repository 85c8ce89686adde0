package com.raltalor.purple.android.presenter.storytelling.tracking.events.content;

import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class OpenContentEvent extends UserInteractionEvent {

    public OpenContentEvent(final String contentId, final String contentName, final Content content) {
        super("PRESENTER_OPEN_CONTENT", contentId, contentName);
        putParameter("PAGE_ID", content.getId());
        putParameter("PAGE_ALIAS", content.getAlias());
        putParameter("PAGE_INDEX", String.valueOf(content.getPageIndex()));
        putParameter("PAGE_LABEL", content.getPageLabel());
    }
}
