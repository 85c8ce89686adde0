package com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: the primary link of the login form was used.
 */
public class PrimaryActionEvent extends DetailEvent {

    private final String source;
    private final String actionName;

    public PrimaryActionEvent(String source, String actionName) {
        this.source = source;
        this.actionName = actionName;
    }
}
