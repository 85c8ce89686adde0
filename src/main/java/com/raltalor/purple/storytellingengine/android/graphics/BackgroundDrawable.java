package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

/** The background colour of a widget, with the style's corner radius. */
public final class BackgroundDrawable {

    private BackgroundDrawable() {
    }

    /** The style's background, or null if it is transparent. */
    public static GradientDrawable create(EngineLifecycle engine, ImageStyle style) {
        int color = style == null ? Color.TRANSPARENT : ColorUtils.parseColor(style.getBackgroundColor());
        if (Color.alpha(color) == 0) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(style.getBorderRadius());
        return drawable;
    }
}
