/*
 * Builds a StorytellingPresenter by resolving eleven Providers and handing their values to the
 * module's provideStorytellingPresenter in a fixed order. The constructor and the static create
 * only store the module and providers, so no dependency is resolved until get() runs. The
 * StorytellingViewConfig it takes is the type AppModelFactory produces, and PresenterMode is also
 * an input of ViewFactory.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<StorytellingPresenter> {
    private final StorytellingModule module;
    private final Provider<StorytellingViewConfig> storytellingModel;
    private final Provider<PresenterComponent> presenterConfig;
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<ContentStore> contentManager;
    private final Provider<AppConfigProvider> appConfig;
    private final Provider<ActionUrlManager> actionUrls;
    private final Provider<ScriptEngine> scriptEngine;
    /**
     * Yields the AnalyticsTracker, passed eighth to the module.
     */
    private final Provider<AnalyticsTracker> presenterFactory;
    /**
     * Yields the ItemRepository, passed ninth to the module.
     */
    private final Provider<ItemRepository> analytics;
    private final Provider<PresenterMode> presenterMode;
    private final Provider<KioskManager> kioskManager;

    public PresenterFactory(StorytellingModule module, Provider<StorytellingViewConfig> storytellingModel, Provider<PresenterComponent> presenterConfig, Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ContentStore> contentManager, Provider<AppConfigProvider> appConfig, Provider<ActionUrlManager> actionUrls, Provider<ScriptEngine> scriptEngine, Provider<AnalyticsTracker> presenterFactory, Provider<ItemRepository> analytics, Provider<PresenterMode> presenterMode, Provider<KioskManager> kioskManager) {
        this.module = module;
        this.storytellingModel = storytellingModel;
        this.presenterConfig = presenterConfig;
        this.eventBus = eventBus;
        this.contentManager = contentManager;
        this.appConfig = appConfig;
        this.actionUrls = actionUrls;
        this.scriptEngine = scriptEngine;
        this.presenterFactory = presenterFactory;
        this.analytics = analytics;
        this.presenterMode = presenterMode;
        this.kioskManager = kioskManager;
    }

    @Override
    public StorytellingPresenter get() {
        // Every provider's get() runs on each call, in argument order, and each value goes
        // straight into the module positionally, so a reordered parameter in
        // provideStorytellingPresenter must be mirrored here; a null presenter throws
        // NullPointerException.
        return Preconditions.checkNotNull(module.provideStorytellingPresenter(storytellingModel.get(), presenterConfig.get(), eventBus.get(), contentManager.get(), appConfig.get(), actionUrls.get(), scriptEngine.get(), presenterFactory.get(), analytics.get(), presenterMode.get(), kioskManager.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static equivalent of the constructor, keeping the same parameter order so callers wire
     * providers positionally.
     */
    public static PresenterFactory create(StorytellingModule module, Provider<StorytellingViewConfig> storytellingModel, Provider<PresenterComponent> presenterConfig, Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ContentStore> contentManager, Provider<AppConfigProvider> appConfig, Provider<ActionUrlManager> actionUrls, Provider<ScriptEngine> scriptEngine, Provider<AnalyticsTracker> presenterFactory, Provider<ItemRepository> analytics, Provider<PresenterMode> presenterMode, Provider<KioskManager> kioskManager) {
        return new PresenterFactory(module, storytellingModel, presenterConfig, eventBus, contentManager, appConfig, actionUrls, scriptEngine, presenterFactory, analytics, presenterMode, kioskManager);
    }
}
