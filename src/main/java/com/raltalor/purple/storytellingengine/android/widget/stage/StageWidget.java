package com.raltalor.purple.storytellingengine.android.widget.stage;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetModel;

/** The root of a page: its size and style, with its scenes as children. */
public class StageWidget extends ContainerWidgetModel {

    @Override
    public String getType() {
        return "stage";
    }
}
