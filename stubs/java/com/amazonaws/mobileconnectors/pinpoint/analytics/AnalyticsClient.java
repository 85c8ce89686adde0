// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: events are kept until submitted; submitting drops them.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsClient {
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        events.add(event);
    }

    public synchronized void submitEvents() {
        events.clear();
    }
}
