/*
 * Wraps one SceneWidget in a final field set at construction; no accessor reads it.
 */
package com.raltalor.purple.android.presenter.storytelling.model;

import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;

public class SceneHolder {

    private final SceneWidget scene;

    public SceneHolder(SceneWidget scene) {
        this.scene = scene;
    }

}
