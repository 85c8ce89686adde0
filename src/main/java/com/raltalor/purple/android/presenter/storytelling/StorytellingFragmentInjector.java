/*
 * Writes storytelling dependencies into the fields of a MagazinePresenterFragment, one static
 * method per field. The fragment component calls these methods in sequence during injection. The
 * fragment's field names differ from the dependency types, so each method fixes which field
 * receives which value. The methods do no null checks and overwrite whatever the field held.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class StorytellingFragmentInjector {
    private final Provider<EventBus> pageCacheProvider;

    private final Provider<ScriptEngine> scriptEngineProvider;

    private final Provider<StorytellingFragmentFactory> contextProvider;

    private final Provider<PresenterComponent> presenterProvider;

    private final Provider<StorytellingContent> storytellingViewProvider;

    private final Provider<FileCache> commonsProvider;

    private final Provider<AnalyticsTracker> presenterFactoryProvider;

    private final Provider<StorytellingViewConfig> viewConfigProvider;

    private final Provider<StorytellingPresenter> presenterStateProvider;

    private final Provider<PresenterMode> presenterModeProvider;

    /**
     * Providers are taken in the same order as the static inject methods below.
     */
    public StorytellingFragmentInjector(
    		Provider<EventBus> pageCacheProvider,
            Provider<ScriptEngine> scriptEngineProvider,
            Provider<StorytellingFragmentFactory> contextProvider,
            Provider<PresenterComponent> presenterProvider,
            Provider<StorytellingContent> storytellingViewProvider,
            Provider<FileCache> commonsProvider,
            Provider<AnalyticsTracker> presenterFactoryProvider,
            Provider<StorytellingViewConfig> viewConfigProvider,
            Provider<StorytellingPresenter> presenterStateProvider,
            Provider<PresenterMode> presenterModeProvider
    ) {
        this.pageCacheProvider = pageCacheProvider;
        this.scriptEngineProvider = scriptEngineProvider;
        this.contextProvider = contextProvider;
        this.presenterProvider = presenterProvider;
        this.storytellingViewProvider = storytellingViewProvider;
        this.commonsProvider = commonsProvider;
        this.presenterFactoryProvider = presenterFactoryProvider;
        this.viewConfigProvider = viewConfigProvider;
        this.presenterStateProvider = presenterStateProvider;
        this.presenterModeProvider = presenterModeProvider;
    }

    public static void injectEventBus(
            MagazinePresenterFragment instance,
            EventBus eventBus) {
        // The event bus goes into the fragment's contentStore field.
        instance.contentStore = eventBus;
    }

    public static void injectScriptEngine(
            MagazinePresenterFragment instance,
            ScriptEngine scriptEngine) {
        instance.scriptEngine = scriptEngine;
    }

    public static void injectFragmentFactory(
            MagazinePresenterFragment instance,
            StorytellingFragmentFactory fragmentFactory) {
        // The fragment factory goes into pageFragmentFactory.
        instance.pageFragmentFactory = fragmentFactory;
    }

    public static void injectPresenterComponent(MagazinePresenterFragment instance, PresenterComponent presenter) {
        instance.presenterComponent = presenter;
    }

    public static void injectStorytellingContent(
            MagazinePresenterFragment instance,
            StorytellingContent storytellingContent) {
        // StorytellingContent is stored in the urlResolver field.
        instance.urlResolver = storytellingContent;
    }

    public static void injectFileCache(MagazinePresenterFragment instance, FileCache fileCache) {
        // The FileCache is stored in the contentVersion field.
        instance.contentVersion = fileCache;
    }

    public static void injectAnalyticsTracker(
            MagazinePresenterFragment instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsTracker = analyticsTracker;
    }

    public static void injectViewConfig(MagazinePresenterFragment instance,
            StorytellingViewConfig viewConfig) {
        // The view config is stored in the bookmarkSettings field.
        instance.bookmarkSettings = viewConfig;
    }

    public static void injectPresenterProvider(MagazinePresenterFragment instance,
            Provider<StorytellingPresenter> presenterStateProvider) {
        // Stores the provider itself, not a presenter, so the fragment decides when to ask for
        // one.
        instance.presenterProvider = presenterStateProvider;
    }

    public static void injectPresenterMode(MagazinePresenterFragment instance,
            PresenterMode presenterMode) {
        instance.presenterMode = presenterMode;
    }
}
