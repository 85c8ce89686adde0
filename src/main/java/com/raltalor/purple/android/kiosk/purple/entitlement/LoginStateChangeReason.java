package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * Cause of a login state change: none (initial state), the user, or the app itself (e.g. an expired
 * session).
 */
public enum LoginStateChangeReason {
    NONE,
    USER,
    AUTOMATIC
}
