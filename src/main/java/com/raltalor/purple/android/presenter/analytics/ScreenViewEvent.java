package com.raltalor.purple.android.presenter.analytics;

import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

/**
 * A screen the presenter showed, about one content.
 */
public class ScreenViewEvent extends TrackViewEvent {

    public ScreenViewEvent(final String name, final String contentId, final String contentName) {
        super(name);
        putParameter("CONTENT_ID", contentId);
        putParameter("CONTENT_NAME", contentName);
    }
}
