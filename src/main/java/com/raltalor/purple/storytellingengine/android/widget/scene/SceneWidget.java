package com.raltalor.purple.storytellingengine.android.widget.scene;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetModel;

/** One scene of a page: the widgets shown together. */
public class SceneWidget extends ContainerWidgetModel {

    @Override
    public String getType() {
        return "scene";
    }
}
