// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: events are kept until submitted; submitted ones are kept in SUBMITTED instead of being sent.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsClient {
    /** The events submitted by every client, oldest first; a test that reads it clears it. */
    public static final List<AnalyticsEvent> SUBMITTED = new CopyOnWriteArrayList<>();

    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        events.add(event);
    }

    public synchronized void submitEvents() {
        SUBMITTED.addAll(events);
        events.clear();
    }
}
