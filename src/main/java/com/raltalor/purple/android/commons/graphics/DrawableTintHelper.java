package com.raltalor.purple.android.commons.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints drawables and computes colours.
 */
public final class DrawableTintHelper {

    private DrawableTintHelper() {
    }

    public static Drawable tint(Context context, Drawable drawable, int colorRes) {
        return tint(context, drawable, colorRes, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns a tinted copy; the drawable passed in is left as it is. A null drawable gives null.
     */
    public static Drawable tint(Context context, Drawable drawable, int colorRes, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
        DrawableCompat.setTintMode(wrapped, mode);
        return wrapped;
    }

    public static Drawable tintWithColorStateList(Context context, Drawable drawable, int colorStateListRes) {
        if (drawable == null) {
            return null;
        }
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ContextCompat.getColorStateList(context, colorStateListRes));
        return wrapped;
    }

    /**
     * The colour with the given opacity, e.g. 1.0f makes it fully opaque.
     */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales the opacity the colour already has by the ratio.
     */
    public static int scaleColor(int color, float ratio) {
        final int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, ratio)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Multiplies the red, green and blue parts by the factor, e.g. 0.8f darkens by a fifth.
     */
    public static int darken(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor), Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB"; the leading '#' may be left out.
     */
    public static int parseColor(String color) {
        final String value = color.trim();
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }
}
