package com.raltalor.purple.android.app.tracking.view;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * A screen shown to the user.
 */
public class TrackViewEvent extends TrackingEvent {

    public TrackViewEvent(String name) {
        super(name);
    }
}
