/*
 * Converts the colour strings of page descriptions to ARGB ints, and returns transparent instead
 * of throwing for blank or unparsable input.
 */
package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.Color;

/** Parses the colours of page descriptions: "#RGB", "#RRGGBB", "#AARRGGBB", "rgba(r,g,b,a)" or a name. */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Unknown or missing colours are transparent. */
    public static int parseColor(String value) {
        if (value == null || value.trim().isEmpty()) {
            return Color.TRANSPARENT;
        }
        String color = value.trim();
        try {
            if (color.startsWith("rgb")) {
                // Takes the text between the parentheses. A fourth part is an alpha fraction, so
                // "rgba(255,0,0,0.5)" gives alpha 128; without it alpha is 255.
                String[] parts = color.substring(color.indexOf('(') + 1, color.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            // Short hex is expanded by doubling each digit, e.g. "#f80" to "#ff8800", because
            // Color.parseColor accepts only 6- or 8-digit forms.
            if (color.length() == 4 && color.charAt(0) == '#') {
                color = new String(new char[]{'#', color.charAt(1), color.charAt(1), color.charAt(2), color.charAt(2),
                        color.charAt(3), color.charAt(3)});
            }
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
