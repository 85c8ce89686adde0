/*
 * An enum of six constants that carry no fields or methods.
 */
package com.raltalor.purple.android.app.purple.status;

public enum AppGuardResponseCode {
    OK, FORBIDDEN, UPDATE_REQUIRED, UNKNOWN, OFFLINE, LOCALE_CHANGED
}
