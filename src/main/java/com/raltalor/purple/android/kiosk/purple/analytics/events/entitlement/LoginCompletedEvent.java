/*
 * Holds the username of the successful login in a final field, set once by the constructor, beside
 * the DetailEvent base data.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.entitlement;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: an entitlement login completed.
 */
public class LoginCompletedEvent extends DetailEvent {

    private final String username;

    public LoginCompletedEvent(String username) {
        this.username = username;
    }
}
