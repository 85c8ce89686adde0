/*
 * Bridges the presenter layer's AnalyticsTracker to the app's TrackingManager: each screen-view
 * and user-interaction event is passed straight to the wrapped manager, with no filtering or
 * conversion.
 */
package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;
import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

public class AnalyticsTrackerAdapter implements AnalyticsTracker {

    /**
     * Set once in the constructor; both track overloads forward to it.
     */
    private final TrackingManager trackingManager;

    public AnalyticsTrackerAdapter(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public void track(final ScreenViewEvent screenView) {
        this.trackingManager.track(screenView);
    }

    @Override
    public void track(final UserInteractionEvent userInteraction) {
        this.trackingManager.track(userInteraction);
    }

}
