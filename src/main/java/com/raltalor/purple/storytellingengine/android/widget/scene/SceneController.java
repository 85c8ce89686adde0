/*
 * Controls a scene, which is a container of widgets. All behaviour comes from
 * ContainerWidgetController; this class only ties the controller to a SceneWidget model.
 */
package com.raltalor.purple.storytellingengine.android.widget.scene;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

public class SceneController extends ContainerWidgetController {

    public SceneController(EngineLifecycle engine, SceneWidget model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        super(engine, model, parent);
    }
}
