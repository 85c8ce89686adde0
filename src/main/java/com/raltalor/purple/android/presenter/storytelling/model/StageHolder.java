/*
 * Wraps one StageWidget in a final field set at construction, with no accessor.
 */
package com.raltalor.purple.android.presenter.storytelling.model;

import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;

public class StageHolder {

    private final StageWidget stage;

    public StageHolder(StageWidget stage) {
        this.stage = stage;
    }

}
