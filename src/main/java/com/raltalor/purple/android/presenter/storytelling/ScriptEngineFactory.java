/*
 * Creates a ScriptEngine by handing the module's provideScriptEngine a Context, a script name
 * String and Resources, each taken from its own Provider when get() runs.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Context;
import android.content.res.Resources;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScriptEngineFactory implements Factory<ScriptEngine> {
    private final StorytellingModule module;
    private final Provider<Context> context;
    private final Provider<String> scriptName;
    private final Provider<Resources> resources;

    public ScriptEngineFactory(StorytellingModule module, Provider<Context> context, Provider<String> scriptName, Provider<Resources> resources) {
        this.module = module;
        this.context = context;
        this.scriptName = scriptName;
        this.resources = resources;
    }

    @Override
    public ScriptEngine get() {
        // No caching here: two get() calls call provideScriptEngine twice, and a null engine fails
        // with NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideScriptEngine(context.get(), scriptName.get(), resources.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ScriptEngineFactory create(StorytellingModule module, Provider<Context> context, Provider<String> scriptName, Provider<Resources> resources) {
        return new ScriptEngineFactory(module, context, scriptName, resources);
    }
}
