package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;

import java.util.Map;

/** Runs actions on the page: blocking ones go to the host, the others through the widgets. */
public interface StoryController {

    void executeAction(StorytellingAction action);

    Map<String, SceneController> getSceneControllers();
}
