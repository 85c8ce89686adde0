package com.raltalor.purple.storytellingengine.android.widget;

import org.json.JSONObject;

/** A widget showing one resource: its URL, a description for accessibility and its opacity. */
public abstract class BaseWidgetModel extends WidgetModel {

    protected String url;
    protected String description;
    protected float opacity = 1f;

    @Override
    public void read(JSONObject json, ReferenceSize referenceSize) {
        super.read(json, referenceSize);
        url = json.optString("url", null);
        description = json.optString("description", null);
        opacity = style != null ? style.getOpacity() : 1f;
    }

    public String getDescription() {
        return description;
    }

    public float getOpacity() {
        return opacity;
    }
}
