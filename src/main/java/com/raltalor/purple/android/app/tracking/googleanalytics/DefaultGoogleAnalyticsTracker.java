/*
 * Adapts the Google Analytics Tracker to the GoogleAnalyticsTracker interface by forwarding each
 * call unchanged to the wrapped tracker. It holds no state of its own. Only the advertising-id and
 * exception-reporting switches map to differently named enable methods.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public final class DefaultGoogleAnalyticsTracker implements GoogleAnalyticsTracker {
    private final Tracker tracker;

    public DefaultGoogleAnalyticsTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void set(String key, String value) {
        tracker.set(key, value);
    }

    @Override
    public void setScreenName(String screenName) {
        tracker.setScreenName(screenName);
    }

    @Override
    public void setAnonymizeIp(boolean anonymize) {
        tracker.setAnonymizeIp(anonymize);
    }

    @Override
    public void setEnableAdvertisingIdCollection(boolean enabled) {
        tracker.enableAdvertisingIdCollection(enabled);
    }

    @Override
    public void setExceptionReporting(boolean enabled) {
        tracker.enableExceptionReporting(enabled);
    }

    @Override
    public void send(Map<String, String> params) {
        tracker.send(params);
    }
}
