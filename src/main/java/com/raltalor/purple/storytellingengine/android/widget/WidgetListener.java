package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.drawable.Drawable;

/** A widget view that knows its controller and model. */
public interface WidgetListener<M extends WidgetModel, C extends AbstractWidgetController> {

    C getController();

    M getModel();

    /** A drawable shown over the widget, e.g. a highlight. */
    void setForegroundDrawable(Drawable foregroundDrawable);

    Drawable getForegroundDrawable();
}
