package com.raltalor.purple.android.presenter.analytics;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

/**
 * An action the user took in the presenter, about one content.
 */
public class UserInteractionEvent extends TrackActionEvent {

    public UserInteractionEvent(final String name, final String contentId, final String contentName) {
        super(name);
        putParameter("CONTENT_ID", contentId);
        putParameter("CONTENT_NAME", contentName);
    }
}
