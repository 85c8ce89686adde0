package com.raltalor.purple.android.kiosk.purple.model;

import android.content.ContentValues;

/**
 * Reads typed row values, falling back to a default when the column is missing or null.
 */
public final class ValueParser {

    private ValueParser() {
    }

    public static Boolean getBoolean(final ContentValues values, final String key, final Boolean defaultValue) {
        final Boolean value = values.getAsBoolean(key);
        return value != null ? value : defaultValue;
    }

    public static Integer getInt(final ContentValues values, final String key, final Integer defaultValue) {
        final Integer value = values.getAsInteger(key);
        return value != null ? value : defaultValue;
    }
}
