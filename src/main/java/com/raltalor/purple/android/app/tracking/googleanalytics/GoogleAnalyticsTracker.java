package com.raltalor.purple.android.app.tracking.googleanalytics;

import java.util.Map;

/**
 * One analytics tracker, abstracted from the library like {@link GoogleAnalyticsService}.
 */
public interface GoogleAnalyticsTracker {
    void set(String key, String value);

    void setScreenName(String screenName);

    void setAnonymizeIp(boolean anonymize);

    void setEnableAdvertisingIdCollection(boolean enabled);

    void setExceptionReporting(boolean enabled);

    void send(Map<String, String> params);
}
