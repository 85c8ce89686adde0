/*
 * Parses a widget's style from a JSON object into fixed fields read through getters, and fromJson
 * is the only place that fills them. Missing keys fall back to defaults: null for colours, 0 for
 * border width, radius and paddings, and 1 for the two opacities. A nested "shadow" object
 * switches the shadow on and supplies its colour, opacity, blur radius and offsets.
 */
package com.raltalor.purple.storytellingengine.android.widget.style;

import org.json.JSONObject;

/** The visual style of a widget: background, border, corner radius, opacity and shadow. */
public class ImageStyle {

    private String backgroundColor;
    /**
     * Default for styles not made by fromJson; fromJson also sets it to 1 when the key is missing.
     */
    private float opacity = 1f;
    private String borderColor;
    private int borderWidth;
    private int borderRadius;
    private String color;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * True only when the JSON had a "shadow" object; the other shadow fields carry values only
     * then.
     */
    private boolean shadowEnabled;
    private String shadowColor;
    private float shadowOpacity = 1f;
    private float shadowRadius;
    private float shadowOffsetX;
    private float shadowOffsetY;

    public static ImageStyle fromJson(JSONObject json) {
        // A missing style object yields no style rather than an all-default one, so callers must
        // handle null.
        if (json == null) {
            return null;
        }
        ImageStyle style = new ImageStyle();
        style.backgroundColor = json.optString("backgroundColor", null);
        // optDouble returns the fallback when the key is absent or not numeric, so a missing
        // "opacity" gives 1. The double is narrowed to float.
        style.opacity = (float) json.optDouble("opacity", 1);
        style.borderColor = json.optString("borderColor", null);
        // optInt without a fallback gives 0 for a missing key, so by default there is no border;
        // the paddings below behave the same way.
        style.borderWidth = json.optInt("borderWidth");
        style.borderRadius = json.optInt("borderRadius");
        style.color = json.optString("color", null);
        style.paddingLeft = json.optInt("paddingLeft");
        style.paddingTop = json.optInt("paddingTop");
        style.paddingRight = json.optInt("paddingRight");
        style.paddingBottom = json.optInt("paddingBottom");
        JSONObject shadow = json.optJSONObject("shadow");
        if (shadow != null) {
            style.shadowEnabled = true;
            // Inside a shadow, the colour defaults to black, the opacity to 1 and the radius and
            // offsets to 0. So "shadow": {} gives an opaque black shadow with no blur and no
            // offset.
            style.shadowColor = shadow.optString("color", "#000000");
            style.shadowOpacity = (float) shadow.optDouble("opacity", 1);
            style.shadowRadius = (float) shadow.optDouble("radius", 0);
            style.shadowOffsetX = (float) shadow.optDouble("x", 0);
            style.shadowOffsetY = (float) shadow.optDouble("y", 0);
        }
        return style;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    /** The text colour; text widgets draw a shadow only while it is transparent or unset. */
    public String getColor() {
        return color;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }
}
