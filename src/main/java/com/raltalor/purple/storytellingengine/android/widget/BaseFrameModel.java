package com.raltalor.purple.storytellingengine.android.widget;

import org.json.JSONObject;

/** A framed widget, made with a given version of the authoring SDK. */
public abstract class BaseFrameModel extends WidgetModel {

    protected String sdkVersion;

    @Override
    public void read(JSONObject json, ReferenceSize referenceSize) {
        super.read(json, referenceSize);
        sdkVersion = json.optString("sdkVersion", null);
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
