/*
 * Supplies objects bound to one promo content id and version for the promo subcomponent. These are
 * a content provider for that content, a storytelling config built on that provider and a script
 * engine, the script engine itself (chosen by a resource flag), a fragment factory, and the event
 * bus passed through unchanged. PromoFragment creates it with the id and version read from its
 * arguments.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.content.Context;
import android.content.res.Resources;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;
import com.raltalor.purple.scriptingengine.android.NopScriptEngineImpl;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.scriptingengine.android.ScriptEngineImpl;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.resource.DefaultResourceLoader;

import de.psdev.asyncotto.EventBus;

public final class PromoModule {
    private final String contentId;
    private final int contentVersion;

    public PromoModule(String contentId, int contentVersion) {
        this.contentId = contentId;
        this.contentVersion = contentVersion;
    }

    public final StorytellingContent provideContentProvider(KioskSettings issueContentManager) {
        // The provider reads the promo content through the given KioskSettings, using this
        // module's id and version.
        return new KioskPromoStorytellingContentProvider(issueContentManager, this.contentId, this.contentVersion);
    }

    /**
     * Caching is enabled, debug mode is off, and the script engine comes from
     * providesScriptingEngine.
     */
    public final StorytellingConfig provideStorytellingConfig(StorytellingContent contentProvider, ScriptEngine scriptEngine) {
        StorytellingConfig.Builder builder = new StorytellingConfig.Builder();
        builder.setContent(contentProvider);
        builder.setStylesheet("text.css");
        builder.setResourceLoader(new DefaultResourceLoader());
        builder.setDebugMode(false);
        builder.setScriptEngine(scriptEngine);
        builder.setCachingEnabled(true);
        StorytellingConfig config = builder.build();
        return config;
    }

    public final ScriptEngine providesScriptingEngine(Context context, Resources resources) {
        // When the scripting_engine_enabled resource is false, a no-op engine is returned, so the
        // config still gets a non-null engine.
        if (resources.getBoolean(AppResources.bool.scripting_engine_enabled)) {
           return new ScriptEngineImpl(context, contentId);
        }
        return new NopScriptEngineImpl();
    }

    public final StorytellingFragmentFactory provideStorytellingFragmentFactory() {
        return new KioskPromoStorytellingFragmentFactory();
    }

    /**
     * Returns the given bus unchanged.
     */
    public final EventBus provideEventBus(EventBus eventBus) {
        return eventBus;
    }
}
