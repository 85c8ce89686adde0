/*
 * Builds the StorytellingConfig by combining a StorytellingContent with a ScriptEngine through
 * PromoModule.provideStorytellingConfig. get resolves the content provider first and the engine
 * provider second, then hands both to the static provideScripts. provideScripts delegates to the
 * module and throws a NullPointerException when it returns null.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScriptedStorytellingProviderFactory implements Factory<StorytellingConfig> {
    private final PromoModule module;
    private final Provider<StorytellingContent> contentProvider;
    private final Provider<ScriptEngine> scriptEngineProvider;

    public ScriptedStorytellingProviderFactory(PromoModule module, Provider<StorytellingContent> contentProvider, Provider<ScriptEngine> scriptEngineProvider) {
        this.module = module;
        this.contentProvider = contentProvider;
        this.scriptEngineProvider = scriptEngineProvider;
    }

    @Override
    public StorytellingConfig get() {
        return provideScripts(module, contentProvider.get(), scriptEngineProvider.get());
    }

    /**
     * Callers that already hold the module, content and engine can use this method directly and
     * skip the providers.
     */
    public static StorytellingConfig provideScripts(PromoModule instance, StorytellingContent contentProvider, ScriptEngine scriptEngine) {
        return Preconditions.checkNotNull(instance.provideStorytellingConfig(contentProvider, scriptEngine), "Cannot return null from a non-@Nullable @Provides method");
    }
}
