/*
 * Turns the argument Bundle of one piece of storytelling content into the objects the
 * fragment-level component needs. The constructor reads and checks the bundle once. The provide
 * methods then combine those values with application resources and with objects from higher
 * levels, such as the content store, script engine and presenter mode. The component passes each
 * matching factory the inputs of a provide method in the same order, so changing a parameter list
 * means changing that factory call too.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.view.webview.ContentBundleJsBridge;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.scriptingengine.android.NopScriptEngineImpl;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.scriptingengine.android.ScriptEngineImpl;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.fit.ChannelContentFitStrategy;
import com.raltalor.purple.storytellingengine.android.fit.ContentFitStrategy;
import com.raltalor.purple.storytellingengine.android.util.ContentFitStrategies;

import de.psdev.asyncotto.EventBus;

public class StorytellingModule {

    private final String contentId;

    private final String contentName;

    private final int contentVersion;

    private final String contentAlias;

    private final ContentBundle contentBundle;

    private final boolean disableTocButton;

    private final TocStyle tocStyle;

    private final boolean tocPageLabelsEnabled;

    /**
     * Content id, name and bundle are required; a missing one throws NullPointerException. Version
     * falls back to 0, alias may stay null, and both TOC flags fall back to false.
     */
    public StorytellingModule(Bundle args) {
        this.contentId = Preconditions.checkNotNull(args.getString("ARG_CONTENT_ID"));
        this.contentName = Preconditions.checkNotNull(args.getString("ARG_CONTENT_NAME"));
        this.contentVersion = args.getInt("ARG_CONTENT_VERSION");
        this.contentAlias = args.getString("ARG_CONTENT_ALIAS");
        this.contentBundle = Preconditions.checkNotNull((ContentBundle) args.getParcelable("ARG_CONTENT_BUNDLE"));
        this.disableTocButton = args.getBoolean("ARG_DISABLE_TOC_BUTTON", false);
        // The stored int is an ordinal: a missing key gives 0 and so the first TocStyle constant,
        // 1 gives the second constant, and a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.tocStyle = TocStyle.values()[args.getInt("ARG_TOC_STYLE")];
        this.tocPageLabelsEnabled = args.getBoolean("ARG_TOC_PAGE_LABELS_ENABLED");
    }

    /**
     * Bookmark and TOC switches come from the application's resources, and content identity and
     * TOC style from the bundle. The bundle's disable flag can only switch off a TOC button that
     * resources enable, as isTocButtonEnabled combines them.
     */
    public StorytellingViewConfig provideStorytellingViewConfig(Application application) {
        Resources resources = application.getResources();
        boolean bookmarksEnabled = resources.getBoolean(R.bool.presenter_bookmarks_enabled);
        boolean bookmarkIconEnabled = resources.getBoolean(R.bool.presenter_bookmark_icon_enabled);
        boolean bookmarkToggleEnabled = resources.getBoolean(R.bool.presenter_storytelling_magazine_bookmark_toggle_enabled);
        String bookmarksImageType = resources.getString(R.string.bookmarks_image_type);
        boolean tocEnabled = resources.getBoolean(R.bool.presenter_toc_enabled);
        return new StorytellingViewConfig(
                contentId,
                contentName,
                contentVersion,
                contentAlias,
                contentBundle,
                bookmarksEnabled,
                bookmarkIconEnabled,
                bookmarkToggleEnabled,
                bookmarksImageType,
                tocEnabled,
                disableTocButton,
                tocStyle,
                tocPageLabelsEnabled);
    }

    public StorytellingPresenter provideStorytellingPresenter(
            StorytellingViewConfig storytellingViewConfig,
            PresenterComponent presenterComponent,
            EventBus eventBus,
            ContentStore contentStore,
            AppConfigProvider appConfigProvider,
            ActionUrlManager actionUrlManager,
            ScriptEngine scriptEngine,
            AnalyticsTracker analyticsTracker,
            ItemRepository itemRepository,
            PresenterMode presenterMode,
            KioskManager kioskManager) {
        return new StorytellingPresenter(
                storytellingViewConfig,
                presenterComponent,
                eventBus,
                contentStore,
                appConfigProvider,
                actionUrlManager,
                scriptEngine,
                analyticsTracker,
                itemRepository,
                presenterMode,
                kioskManager);
    }

    /**
     * Adapts the content store to the StorytellingContent type the engine is configured with.
     */
    public StorytellingContent provideStorytellingView(ContentStore source) {
        return new ContentSourceAdapter(source);
    }

    public StorytellingConfig provideStorytellingEngine(Activity context,
            StorytellingContent storytellingContent,
            ScriptEngine scriptEngine,
            Resources resources,
            PresenterMode presenterMode) {

        StorytellingConfig.Builder builder = new StorytellingConfig.Builder();
        builder.setContent(storytellingContent);
        // channel content always uses the same strategy, kiosk content takes it from the resources
        ContentFitStrategy contentFitStrategy;
        if (presenterMode == PresenterMode.CHANNEL) {
            contentFitStrategy = new ChannelContentFitStrategy();
        } else if (presenterMode == PresenterMode.KIOSK) {
            String strategyName = resources.getString(R.string.presenter_content_fit_strategy);
            contentFitStrategy = ContentFitStrategies.forName(strategyName);
        } else {
            // Any other mode, including null, ends here, since neither equality check matches.
            throw new IllegalStateException("Unknown presenterMode");
        }
        ContentBundleJsBridge jsBridge = new ContentBundleJsBridge(contentBundle);
        // Every request for the _issue interface gets the same bridge over this module's bundle.
        builder.addJavascriptInterface("_issue", v -> jsBridge);
        builder.setContentFitStrategy(contentFitStrategy);
        boolean lazyLoadingEnabled = resources.getBoolean(R.bool.lazy_resource_loading_enabled);
        builder.setLazyResourceLoadingEnabled(lazyLoadingEnabled);
        builder.setScriptEngine(scriptEngine);
        // Preloading is switched on in every mode, while lazy resource loading follows a resource
        // switch.
        builder.setPreloadingEnabled(true);
        return builder.build();
    }

    public ScriptEngine provideScriptEngine(
            Context context,
            String contentId,
            Resources resources) {
        // When the resource switch is off a no-op engine is returned, so callers always get a
        // non-null ScriptEngine.
        final boolean scriptEngineEnabled = resources.getBoolean(R.bool.scripting_engine_enabled);
        if (scriptEngineEnabled) {
            return new ScriptEngineImpl(context, contentId);
        } else {
            return new NopScriptEngineImpl();
        }
    }

    public String provideContentId(Activity activity) {
        // Returns the id read from the bundle in the constructor, where it was already checked to
        // be non-null.
        return contentId;
    }
}
