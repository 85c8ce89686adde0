package com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: the secondary link of the login form was used.
 */
public class SecondaryActionEvent extends DetailEvent {

    private final String source;
    private final String actionName;

    public SecondaryActionEvent(String source, String actionName) {
        this.source = source;
        this.actionName = actionName;
    }
}
