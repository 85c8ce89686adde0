package com.raltalor.purple.android.presenter.storytelling.tracking;

import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;

public class ContentOpenedEvent extends ScreenViewEvent {

    public ContentOpenedEvent(final String contentId, final String contentName) {
        super("PRESENTER_CONTENT_OPENED", contentId, contentName);
    }
}
