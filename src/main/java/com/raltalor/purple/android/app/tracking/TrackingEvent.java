package com.raltalor.purple.android.app.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event for the tracking services: its name selects the service's {@link EventConfig}, its
 * parameters fill the config's placeholders.
 */
public abstract class TrackingEvent {

    private final String name;

    private final Map<String, String> parameters = new LinkedHashMap<>();

    protected TrackingEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void putParameter(String key, String value) {
        parameters.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + name + "', parameters=" + parameters + "}";
    }
}
