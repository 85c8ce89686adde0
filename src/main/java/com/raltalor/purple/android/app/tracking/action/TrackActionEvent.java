/*
 * A user-action event that adds only its own type, which selects TrackingManager's action overload
 * of track.
 */
package com.raltalor.purple.android.app.tracking.action;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * A user action.
 */
public class TrackActionEvent extends TrackingEvent {

    /**
     * Parameters are added after construction through putParameter.
     */
    public TrackActionEvent(String name) {
        super(name);
    }
}
