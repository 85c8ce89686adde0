package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class ContentRequestEvent extends UserInteractionEvent {

    public ContentRequestEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_REQUEST", contentId, contentName);
    }
}
