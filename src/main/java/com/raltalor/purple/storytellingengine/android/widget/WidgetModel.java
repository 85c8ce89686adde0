/*
 * Holds the parsed description of one widget: its identity, its position and size in page units,
 * its layout and tap rules, its style, and the raw JSON for its animation and actions. A subclass
 * names its type through getType. read fills every common field from one JSON object, and the
 * getters then serve those values. Two models are equal when they are of the same class and have
 * the same id.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** The description of one widget of a page: identity, bounds in page units and style. */
public abstract class WidgetModel {

    /** Which taps a widget reacts to. */
    public enum TangibilityType { NONE, ACTIONS, ALL }

    protected String id;
    protected String name;
    protected String tag;
    protected int positionX;
    protected int positionY;
    protected int width;
    protected int height;
    protected float rotation;
    protected ReferenceSize referenceSize = new ReferenceSize(0, 0);
    protected LayoutMode layoutMode = LayoutMode.ABSOLUTE;
    protected boolean scaleToFit;
    protected TangibilityType tangibilityType = TangibilityType.ACTIONS;
    protected ImageStyle style;
    protected JSONObject animation;
    protected JSONArray actions;

    public abstract String getType();

    /** Reads the members every widget has from its description. */
    public void read(JSONObject json, ReferenceSize referenceSize) {
        // A missing id or name stays null rather than becoming an empty string.
        id = json.optString("id", null);
        name = json.optString("name", null);
        // Without a tag, the widget's type is used, so a video with no tag gets the tag "video".
        tag = json.optString("tag", getType());
        positionX = json.optInt("x");
        positionY = json.optInt("y");
        // A missing width or height takes the reference size, so a widget without bounds in a
        // 1024x768 reference spans 1024x768.
        width = json.optInt("width", referenceSize.getWidth());
        height = json.optInt("height", referenceSize.getHeight());
        rotation = (float) json.optDouble("rotation", 0);
        this.referenceSize = referenceSize;
        // Only "fill": true gives MATCH_PARENT; a missing or false value keeps the widget at its
        // absolute bounds.
        layoutMode = json.optBoolean("fill") ? LayoutMode.MATCH_PARENT : LayoutMode.ABSOLUTE;
        scaleToFit = json.optBoolean("scaleToFit");
        // Upper-casing with Locale.ROOT lets "all" match ALL on any device locale; a value that
        // names no constant makes valueOf throw IllegalArgumentException.
        tangibilityType = TangibilityType.valueOf(json.optString("tangibility", "ACTIONS").toUpperCase(Locale.ROOT));
        style = ImageStyle.fromJson(json.optJSONObject("style"));
        animation = json.optJSONObject("animation");
        actions = json.optJSONArray("actions");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public ReferenceSize getReferenceSize() {
        return referenceSize;
    }

    public LayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public TangibilityType getTangibilityType() {
        return tangibilityType;
    }

    /** The description of the widget's animation, or null. */
    public JSONObject getAnimation() {
        return animation;
    }

    /** The descriptions of the actions a tap runs (README "Issue bundles"), or null. */
    public JSONArray getActions() {
        return actions;
    }

    public ImageStyle getStyle() {
        return style;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WidgetModel that = (WidgetModel) o;
        // Two models of the same class whose ids are both null count as equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so the two stay consistent; a model whose id changes through
        // setId may not be found again in a hash set.
        return id != null ? id.hashCode() : 0;
    }
}
