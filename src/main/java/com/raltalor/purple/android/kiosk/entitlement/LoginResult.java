package com.raltalor.purple.android.kiosk.entitlement;

/**
 * Result of a successful entitlement login or verification.
 */
public interface LoginResult {
}
