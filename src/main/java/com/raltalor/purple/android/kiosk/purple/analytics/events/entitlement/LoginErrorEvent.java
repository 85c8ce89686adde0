/*
 * Keeps the username of the failed login in a final field, set once by the constructor, beside the
 * DetailEvent base.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: an entitlement login failed.
 */
public class LoginErrorEvent extends DetailEvent {

    private final String username;

    public LoginErrorEvent(String username) {
        this.username = username;
    }
}
