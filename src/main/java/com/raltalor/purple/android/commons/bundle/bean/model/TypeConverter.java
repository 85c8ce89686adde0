package com.raltalor.purple.android.commons.bundle.bean.model;

import android.net.Uri;

/**
 * Converts a text value to the target class: Uri by parsing, String as is, other classes through
 * their {@code valueOf(String)} or String constructor; null when none applies.
 */
public class TypeConverter {

    private final Class<?> type;

    public TypeConverter(final Class<?> type) {
        this.type = type;
    }

    public Object convert(final String value) {
        if (type == String.class || value == null) {
            return value;
        }
        if (type == Uri.class) {
            return Uri.parse(value);
        }
        try {
            return type.getMethod("valueOf", String.class).invoke(null, value);
        } catch (final Exception e) {
            try {
                return type.getConstructor(String.class).newInstance(value);
            } catch (final Exception e2) {
                return null;
            }
        }
    }
}
