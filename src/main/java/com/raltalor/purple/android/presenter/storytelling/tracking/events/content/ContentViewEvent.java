package com.raltalor.purple.android.presenter.storytelling.tracking.events.content;

import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;

public class ContentViewEvent extends ScreenViewEvent {

    public ContentViewEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_VIEW", contentId, contentName);
    }
}
