/*
 * Adapts the Google Analytics singleton from Google Play services to the GoogleAnalyticsService
 * interface. Opt-out and dispatch-period calls pass straight through, and each new Tracker is
 * wrapped in a DefaultGoogleAnalyticsTracker.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public final class DefaultGoogleAnalyticsService implements GoogleAnalyticsService {
    /**
     * Process-wide library instance taken from the application context; every tracker this wrapper
     * creates comes from it.
     */
    private final GoogleAnalytics instance;

    public DefaultGoogleAnalyticsService(Application application) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
        this.instance = googleAnalytics;
    }

    @Override
    public void setAppOptOut(boolean optOut) {
        this.instance.setAppOptOut(optOut);
    }

    @Override
    public void setLocalDispatchPeriod(int dispatchPeriod) {
        this.instance.setLocalDispatchPeriod(dispatchPeriod);
    }

    @Override
    public GoogleAnalyticsTracker newTracker(String trackingId) {
        Tracker tracker = this.instance.newTracker(trackingId);
        return new DefaultGoogleAnalyticsTracker(tracker);
    }
}
