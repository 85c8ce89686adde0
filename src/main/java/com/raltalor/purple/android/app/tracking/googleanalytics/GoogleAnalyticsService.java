/*
 * Narrow view of the analytics library: tracker creation, opt-out and dispatch period.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

public interface GoogleAnalyticsService {
    GoogleAnalyticsTracker newTracker(String trackingId);

    void setAppOptOut(boolean optOut);

    void setLocalDispatchPeriod(int dispatchPeriod);
}
