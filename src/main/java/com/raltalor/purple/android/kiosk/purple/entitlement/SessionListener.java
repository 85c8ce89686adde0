/*
 * Declares one callback, onSessionExpired, for objects told about an expired session.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface SessionListener {
    void onSessionExpired();
}
