package com.raltalor.purple.android.kiosk.purple.model;

/**
 * Style of the table of contents. The order is stored as an ordinal in fragment arguments.
 */
public enum TocStyle {
    SMALL("small"),
    LARGE("large");

    private final String style;

    TocStyle(final String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Returns null for an unknown or null value.
     */
    public static TocStyle fromValue(final String value) {
        for (TocStyle each : values()) {
            if (each.style.equalsIgnoreCase(value)) {
                return each;
            }
        }
        return null;
    }
}
