// Stand-in for AWS Pinpoint (com.amazonaws:aws-android-sdk-pinpoint), not served here: endpoint attributes, kept locally.
package com.amazonaws.mobileconnectors.pinpoint.targeting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetingClient {
    private final Map<String, List<String>> attributes = new HashMap<>();

    public synchronized void addAttribute(String name, List<String> values) {
        attributes.put(name, values);
    }

    public void updateEndpointProfile() {
    }
}
