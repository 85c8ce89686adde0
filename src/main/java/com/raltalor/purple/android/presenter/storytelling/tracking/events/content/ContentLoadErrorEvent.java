package com.raltalor.purple.android.presenter.storytelling.tracking.events.content;

import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class ContentLoadErrorEvent extends UserInteractionEvent {

    public ContentLoadErrorEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_LOAD_ERROR", contentId, contentName);
    }
}
