package com.raltalor.purple.storytellingengine.android;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

/** What widgets, scripts and hosts see of a running engine. */
public interface EngineLifecycle {

    Context getContext();

    /** A shared engine service by name, e.g. "javascriptManager". */
    Object getService(String name);

    StorytellingConfig getConfig();

    StorytellingView getStorytellingView();

    StorytellingLog getLog();

    ThreadProvider getThreadProvider();

    StoryController getStoryController();

    AbstractWidgetController<? extends WidgetModel, ? extends View> findWidgetControllerById(String id);

    boolean isDestroyed();

    void pause();

    void resume();
}
