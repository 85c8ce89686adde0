/*
 * Holds a widget's child models in the order they were read; WidgetFactory.read fills this list
 * and ContainerWidgetController makes one controller per entry.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import java.util.ArrayList;
import java.util.List;

/** A widget that holds other widgets. */
public abstract class ContainerWidgetModel extends WidgetModel {

    protected final List<WidgetModel> children = new ArrayList<>();

    public List<WidgetModel> getChildren() {
        return children;
    }
}
