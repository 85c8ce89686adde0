/*
 * Produces a StorytellingConfig by feeding an Activity, a StorytellingContent, a ScriptEngine,
 * Resources and a PresenterMode into the module's provideStorytellingEngine. The content and
 * script engine are the same types that ContentEngineFactory and ScriptEngineFactory supply, so
 * providers built from those factories can be passed in here.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;
import android.content.res.Resources;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewFactory implements Factory<StorytellingConfig> {
    private final StorytellingModule module;
    private final Provider<Activity> activity;
    /**
     * Yields the StorytellingContent, the second argument of the module call.
     */
    private final Provider<StorytellingContent> engine;
    private final Provider<ScriptEngine> scriptEngine;
    private final Provider<Resources> resources;
    private final Provider<PresenterMode> presenterMode;

    public ViewFactory(StorytellingModule module, Provider<Activity> activity, Provider<StorytellingContent> engine, Provider<ScriptEngine> scriptEngine, Provider<Resources> resources, Provider<PresenterMode> presenterMode) {
        this.module = module;
        this.activity = activity;
        this.engine = engine;
        this.scriptEngine = scriptEngine;
        this.resources = resources;
        this.presenterMode = presenterMode;
    }

    @Override
    public StorytellingConfig get() {
        // All five providers are resolved on every call, in argument order, and a null result
        // throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideStorytellingEngine(activity.get(), engine.get(), scriptEngine.get(), resources.get(), presenterMode.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ViewFactory create(StorytellingModule module, Provider<Activity> activity, Provider<StorytellingContent> engine, Provider<ScriptEngine> scriptEngine, Provider<Resources> resources, Provider<PresenterMode> presenterMode) {
        return new ViewFactory(module, activity, engine, scriptEngine, resources, presenterMode);
    }
}
