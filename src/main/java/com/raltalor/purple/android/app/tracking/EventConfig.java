package com.raltalor.purple.android.app.tracking;

import java.util.Map;

/**
 * A tracking service's configuration of one event: its parameters are templates whose
 * {@code {KEY}} placeholders take the event's parameter values.
 */
public class EventConfig {

    private final String name;

    private final Map<String, Object> parameters;

    public EventConfig(String name, Map<String, Object> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "EventConfig{name='" + name + "', parameters=" + parameters + "}";
    }
}
