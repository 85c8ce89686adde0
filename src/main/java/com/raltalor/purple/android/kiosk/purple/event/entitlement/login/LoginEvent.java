package com.raltalor.purple.android.kiosk.purple.event.entitlement.login;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: a user logged in on the login screen.
 */
public class LoginEvent extends DetailEvent {

    private final String loginName;

    public LoginEvent(String loginName) {
        this.loginName = loginName;
    }
}
