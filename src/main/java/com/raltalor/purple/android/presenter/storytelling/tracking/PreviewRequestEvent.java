package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class PreviewRequestEvent extends UserInteractionEvent {

    public PreviewRequestEvent(final String contentId, final String contentName) {
        super("PRESENTER_PREVIEW_REQUEST", contentId, contentName);
    }
}
