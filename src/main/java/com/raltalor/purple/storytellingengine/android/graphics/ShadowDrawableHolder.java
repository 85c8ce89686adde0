package com.raltalor.purple.storytellingengine.android.graphics;

/** A background drawable that carries the widget's shadow. */
public interface ShadowDrawableHolder {

    ShadowDrawable getShadowDrawable();
}
