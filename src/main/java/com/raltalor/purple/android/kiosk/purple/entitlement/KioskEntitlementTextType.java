package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * How a field of the entitlement login form takes its input; DISABLED hides the field.
 */
public enum KioskEntitlementTextType {
    TEXT,
    PASSWORD,
    DISABLED
}
