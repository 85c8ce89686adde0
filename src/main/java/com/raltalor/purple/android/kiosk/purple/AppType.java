package com.raltalor.purple.android.kiosk.purple;

import java.util.Locale;

/**
 * Kind of app, read from the app_type resource.
 */
public enum AppType {
    KIOSK,
    SINGLE_ISSUE;

    /**
     * Case does not matter; an unknown or missing value means a kiosk app.
     */
    public static AppType fromString(String value) {
        for (AppType type : values()) {
            if (type.name().equals(value == null ? null : value.toUpperCase(Locale.ENGLISH))) {
                return type;
            }
        }
        return KIOSK;
    }
}
