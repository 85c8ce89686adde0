package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class ErrorEvent extends UserInteractionEvent {

    public ErrorEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_ERROR", contentId, contentName);
    }
}
