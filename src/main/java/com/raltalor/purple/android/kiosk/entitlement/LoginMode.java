package com.raltalor.purple.android.kiosk.entitlement;

/**
 * Why the login screen is shown: from the menu, at app start, or after the session ended.
 */
public enum LoginMode {
    MANUAL_LOGIN,
    APP_START_LOGIN,
    RELOGIN
}
