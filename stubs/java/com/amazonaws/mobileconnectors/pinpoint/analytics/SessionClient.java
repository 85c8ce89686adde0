// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: session start and stop are recorded as events.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {
    private final AnalyticsClient analyticsClient;

    public SessionClient(AnalyticsClient analyticsClient) {
        this.analyticsClient = analyticsClient;
    }

    public void startSession() {
        analyticsClient.recordEvent(analyticsClient.createEvent("_session.start"));
    }

    public void stopSession() {
        analyticsClient.recordEvent(analyticsClient.createEvent("_session.stop"));
    }
}
