/*
 * Builds and holds the object graph for the storytelling presenter on four nested levels. The
 * application level comes from builder() with an Application and a PresenterMode. The activity
 * level needs an Activity and a MultiIssueContentPresenterModule, the content loader level a
 * ContentLoaderModule, and the storytelling fragment level a StorytellingModule. Each lower level
 * is a non-static inner class, so it reads the providers of every level above it directly and
 * shares their objects. Providers wrapped in DoubleCheck create their object on the first get()
 * and return that same object for the life of the component that owns them. Levels must be built
 * top-down, since each builder is reached only through the component above it.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;
import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.ActivityContextFactory;
import com.raltalor.purple.android.commons.AndroidContentManager;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterComponent;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleFragment;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleFragment_MembersInjector;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskFragmentInjector;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class DaggerStorytellingPresenterComponent implements StorytellingPresenterComponent {
    /**
     * One StorytellingFragmentFactory for the whole application-level component; the MultiIssue,
     * Kiosk, ChannelArticle and Magazine fragment injections all receive this same instance.
     */
    private Provider<StorytellingFragmentFactory> contextProvider;

    /**
     * Wraps the builder's mode so factories that take a Provider can read it; the plain
     * presenterMode field below holds the same value for direct field injection.
     */
    private Provider<PresenterMode> presenterModeProvider;

    private PresenterMode presenterMode;

    /**
     * Memoized at the application level, so every fragment injected through any lower level, and
     * getEventBus, see one shared bus per component.
     */
    private Provider<EventBus> eventBusProvider;

    private Provider<Application> applicationProvider;

    /**
     * Memoized connectivity service; of the injections below, only the channel article injection
     * reads it.
     */
    private Provider<ConnectivityService> connectivityManagerProvider;

    /**
     * These three factories are kept unwrapped, so this component adds no caching to what they
     * return; they serve as inputs to other factories.
     */
    private ApplicationContextFactory commonsModule;

    private ConnectivityManagerFactory commonsFactory;

    private ResourcesFactory appFactory;

    /**
     * Only reachable through DaggerStorytellingPresenterBuilder.build, which has already rejected
     * a missing application or mode.
     */
    private DaggerStorytellingPresenterComponent(DaggerStorytellingPresenterBuilder builder) {
        initialize(builder);
    }

    /**
     * Set application and presenterMode on the returned builder before build; skipping either
     * makes build throw IllegalStateException.
     */
    public static StorytellingPresenterComponent.Builder builder() {
        return new DaggerStorytellingPresenterBuilder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final DaggerStorytellingPresenterBuilder builder) {

        // Assignments run in dependency order: a factory keeps the provider references it is
        // given, so each provider must be assigned before it is passed on, or the factory would
        // capture null. For example applicationProvider is set before the context factory that
        // wraps it, and that one before the connectivity manager factory built from it.
        this.presenterModeProvider = InstanceFactory.create(builder.presenterMode);
        this.contextProvider =
                DoubleCheck.provider(PresenterFactoryProviderFactory.create());
        this.presenterMode = builder.presenterMode;
        this.eventBusProvider =
                DoubleCheck.provider(EventBusProviderFactory.create());
        this.applicationProvider = InstanceFactory.create(builder.application);

        this.commonsModule = ApplicationContextFactory.create(applicationProvider);
        this.commonsFactory = ConnectivityManagerFactory.create(commonsModule);

        // Takes both the application provider and the connectivity manager factory, so it has to
        // be created after both.
        this.connectivityManagerProvider =
                DoubleCheck.provider(ConnectivityProviderFactory.create(applicationProvider, commonsFactory));

        // Resources are taken from the application; the fragment level passes this factory to the
        // script engine and storytelling config factories.
        this.appFactory = ResourcesFactory.create(applicationProvider);
    }

    @Override
    public MultiIssueContentPresenterComponent.Builder activityComponentBuilder() {
        return new StorytellingActivityBuilder();
    }

    @Override
    public void inject(StorytellingContentPresenter storytellingContentPresenter) {
    }

    /**
     * Builder for the activity level; an activity and a MultiIssueContentPresenterModule are required.
     */
    private final class StorytellingActivityBuilder implements MultiIssueContentPresenterComponent.Builder {

        private MultiIssueContentPresenterModule presenterModule;

        /**
         * No method sets this field, so build always fills it with a new AndroidContentManager.
         */
        private AndroidContentManager androidContentManager;

        private Activity activity;

        @Override
        public MultiIssueContentPresenterComponent.Builder bindActivity(Activity activity) {
            return setActivity(activity);
        }

        @Override
        public MultiIssueContentPresenterComponent.Builder multiIssueContentPresenterModule(MultiIssueContentPresenterModule presenterModule) {
            return setModule(presenterModule);
        }

        @Override
        public MultiIssueContentPresenterComponent build() {
            // The module is checked before the activity, so when both are missing the message
            // names MultiIssueContentPresenterModule.
            if (presenterModule == null) {
                throw new IllegalStateException(MultiIssueContentPresenterModule.class.getCanonicalName() + " must be set");
            }
            if (androidContentManager == null) {
                this.androidContentManager = new AndroidContentManager();
            }
            if (activity == null) {
                throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
            }
            return new StorytellingActivityComponentImpl(this);
        }

        /**
         * A null activity fails here with a NullPointerException from checkNotNull, not later in
         * build.
         */
        public StorytellingActivityBuilder setActivity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        public StorytellingActivityBuilder setModule(MultiIssueContentPresenterModule presenterModule) {
            this.presenterModule = Preconditions.checkNotNull(presenterModule);
            return this;
        }
    }

    /**
     * One instance per built activity; its DoubleCheck providers are therefore per activity, while
     * the outer application-level providers are shared across activities.
     */
    private final class StorytellingActivityComponentImpl implements MultiIssueContentPresenterComponent {
        private Provider<Activity> activityProvider;

        private Provider<AppMenuManager> appMenuManagerProvider;

        private Provider<KioskSettings> kioskSettingsProvider;

        private Provider<ByteStore> byteStoreProvider;

        private Provider<AnalyticsTracker> analyticsTrackerProvider;

        private Provider<PresenterComponent> presenterComponentProvider;
        private IssueListPresenterFactory issueListPresenterFactory;

        private Provider<KioskManager> kioskManagerProvider;

        private Provider<AppConfigProvider> appConfigProvider;

        private ActivityContextFactory activityContextFactory;
        private Provider<KioskPurchasesManager> kioskPurchasesManagerProvider;

        private Provider<ContentManager> contentManagerProvider;

        private Provider<ItemRepository> itemRepositoryProvider;

        private Provider<MetadataManager> metadataManagerProvider;

        private Provider<ActionUrlManager> actionUrlManagerProvider;

        private StorytellingActivityComponentImpl(StorytellingActivityBuilder builder) {
            initialize(builder);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final StorytellingActivityBuilder builder) {

            this.activityProvider = InstanceFactory.create(builder.activity);
            // Kiosk manager and action URL manager providers are set before
            // issueListPresenterFactory, which takes them as inputs.
            this.kioskManagerProvider = DoubleCheck.provider(KioskManagerFactory.create(builder.presenterModule));

            this.actionUrlManagerProvider =
                    DoubleCheck.provider(ActionUrlManagerFactory.create(builder.presenterModule));

            // Not wrapped in DoubleCheck; it is handed to MultiIssueContentPresenterFragment as
            // its presenter provider, so this component adds no caching of presenters.
            this.issueListPresenterFactory = IssueListPresenterFactory.create(
                    builder.presenterModule,
                    activityProvider,
                    kioskManagerProvider,
                    presenterModeProvider,
                    actionUrlManagerProvider);

            // Each of these module-backed providers is memoized, so one object per activity
            // component is shared by all fragments injected under it.
            this.appMenuManagerProvider =
                    DoubleCheck.provider(MenuControllerFactory.create(builder.presenterModule));
            this.kioskSettingsProvider =
                    DoubleCheck.provider(KioskStoreFactory.create(builder.presenterModule));
            this.byteStoreProvider =
                    DoubleCheck.provider(AppSettingsProviderFactory.create(builder.presenterModule));
            this.analyticsTrackerProvider =
                    DoubleCheck.provider(PresenterStateProviderFactory.create(builder.presenterModule));
            this.contentManagerProvider =
                    DoubleCheck.provider(ContentManagerFactory.create(builder.presenterModule));
            this.kioskPurchasesManagerProvider =
                    DoubleCheck.provider(KioskServiceFactory.create(builder.presenterModule));
            // Combines the builder's AndroidContentManager with the activity; the fragment level
            // uses it as the Context input of the script engine factory.
            this.activityContextFactory =
                    ActivityContextFactory.create(builder.androidContentManager, this.activityProvider);
            this.presenterComponentProvider =
                    DoubleCheck.provider(PresenterProviderFactory.create(builder.presenterModule));
            this.appConfigProvider =
                    DoubleCheck.provider(AppConfigFactory.create(builder.presenterModule));
            this.itemRepositoryProvider =
                    DoubleCheck.provider(SettingsStoreFactory.create(builder.presenterModule));
            this.metadataManagerProvider =
                    DoubleCheck.provider(AppModelProviderFactory.create(builder.presenterModule));
        }

        @Override
        public void inject(MultiIssueContentPresenterFragment multiIssueFragment) {
            injectMultiIssueContentPresenterFragment(multiIssueFragment);
        }

        @Override
        public ContentLoaderComponent.Builder contentLoaderComponentBuilder() {
            // Fresh builder per call; the content loader components it builds all share this
            // activity's providers.
            return new StorytellingFragmentBuilder();
        }

        /**
         * Mixes levels: the page factory, mode and event bus come from the application level, and
         * the presenter factory, menu manager and kiosk settings from this activity level. The
         * first get() on a memoized provider creates its object, so this call may be where those
         * objects are first built.
         */
        private MultiIssueContentPresenterFragment injectMultiIssueContentPresenterFragment(MultiIssueContentPresenterFragment multiIssuePresenterFragment) {
            MultiIssueContentPresenterFragmentMembersInjector.injectPresenterProvider(
                    multiIssuePresenterFragment, issueListPresenterFactory);
            MultiIssueContentPresenterFragmentMembersInjector.injectPageFactory(
                    multiIssuePresenterFragment, contextProvider.get());
            MultiIssueContentPresenterFragmentMembersInjector.injectMenuNavigator(
                    multiIssuePresenterFragment, appMenuManagerProvider.get());
            MultiIssueContentPresenterFragmentMembersInjector.injectMode(
                    multiIssuePresenterFragment, presenterMode);
            MultiIssueContentPresenterFragmentMembersInjector.injectEventBus(
                    multiIssuePresenterFragment, eventBusProvider.get());
            MultiIssueContentPresenterFragmentMembersInjector.injectKioskStore(
                    multiIssuePresenterFragment, kioskSettingsProvider.get());
            return multiIssuePresenterFragment;
        }

        private final class StorytellingFragmentBuilder implements ContentLoaderComponent.Builder {
            private ContentLoaderModule contentLoaderModule;

            @Override
            public ContentLoaderComponent.Builder contentLoaderModule(ContentLoaderModule contentLoaderModule) {
                return setContentLoaderModule(contentLoaderModule);
            }

            @Override
            public ContentLoaderComponent build() {
                // ContentLoaderModule is the only required input; a missing one throws
                // IllegalStateException.
                if (contentLoaderModule == null) {
                    throw new IllegalStateException(ContentLoaderModule.class.getCanonicalName() + " must be set");
                }
                return new StorytellingFragmentComponentImpl(this);
            }

            public StorytellingFragmentBuilder setContentLoaderModule(ContentLoaderModule contentLoaderModule) {
                this.contentLoaderModule = Preconditions.checkNotNull(contentLoaderModule);
                return this;
            }
        }

        /**
         * Content loader level; its file cache and content store are shared by every fragment
         * injected through it and by the storytelling fragment components built from it.
         */
        private final class StorytellingFragmentComponentImpl implements ContentLoaderComponent {
            private Provider<FileCache> contentBundleManagerProvider;

            private Provider<ContentStore> contentSourceProvider;

            private KioskContentLoaderFactory contentLoaderFactory;

            private StorytellingFragmentComponentImpl(StorytellingFragmentBuilder builder) {
                initialize(builder);
            }

            @SuppressWarnings("unchecked")
            private void initialize(final StorytellingFragmentBuilder builder) {

                // Takes the activity level's kioskSettingsProvider, so the file cache sees the
                // same kiosk settings that were injected into MultiIssueContentPresenterFragment in that
                // activity component.
                this.contentBundleManagerProvider =
                        DoubleCheck.provider(ContentBundleLoaderFactory.create(
                                builder.contentLoaderModule,
                                StorytellingActivityComponentImpl.this.kioskSettingsProvider));
                // Built from the memoized file cache provider, so it must come after it; both the
                // loader factory and the fragment level's storytelling content read through this
                // one provider.
                this.contentSourceProvider =
                        DoubleCheck.provider(ContentSourceFactory.create(
                                builder.contentLoaderModule,
                                contentBundleManagerProvider));
                // Not memoized here; KioskFragment receives this factory as its presenter.
                this.contentLoaderFactory = KioskContentLoaderFactory.create(
                        builder.contentLoaderModule,
                        contentSourceProvider,
                        byteStoreProvider,
                        analyticsTrackerProvider);
            }

            @Override
            public void inject(KioskFragment storyLoaderFragment) {
                injectKioskFragment2(storyLoaderFragment);
            }

            @Override
            public void inject(ChannelArticleFragment channelArticleFragment) {
                injectChannelArticleFragment(channelArticleFragment);
            }

            @Override
            public StorytellingFragmentComponent.StorytellingFragmentComponentBuilder issuePagerFragmentComponentBuilder() {
                // Fresh builder per call; each storytelling fragment component built from it gets
                // its own content id, script engine and config providers.
                return new StorytellingFragmentComponentBuilderImpl();
            }

            /**
             * Gives KioskFragment the loader factory from this level, the analytics tracker from
             * the activity level and the fragment factory from the application level.
             */
            private KioskFragment injectKioskFragment2(KioskFragment kioskFragment) {
                KioskFragmentInjector.injectPresenter(kioskFragment, contentLoaderFactory);
                KioskFragmentInjector.injectAnalyticsTracker(kioskFragment, analyticsTrackerProvider.get());
                KioskFragmentInjector.injectFragmentFactory(kioskFragment, contextProvider.get());
                return kioskFragment;
            }

            /**
             * Draws on all levels above the fragment: connectivity and the fragment factory come
             * from the application level, the rest from the activity level. As a result the
             * channel article fragment shares kiosk settings, kiosk manager and content manager
             * with the other fragments of the same activity.
             */
            private ChannelArticleFragment injectChannelArticleFragment(ChannelArticleFragment channelArticleFragment) {
                ChannelArticleFragment_MembersInjector.injectKioskSettings(
                        channelArticleFragment, kioskSettingsProvider.get());
                ChannelArticleFragment_MembersInjector.injectContent(
                        channelArticleFragment, contentManagerProvider.get());
                ChannelArticleFragment_MembersInjector.injectKiosk(
                        channelArticleFragment, kioskPurchasesManagerProvider.get());
                ChannelArticleFragment_MembersInjector.injectConnectivity(
                        channelArticleFragment, connectivityManagerProvider.get());
                ChannelArticleFragment_MembersInjector.injectKioskManager(
                        channelArticleFragment, kioskManagerProvider.get());
                ChannelArticleFragment_MembersInjector.injectPresenter(
                        channelArticleFragment, analyticsTrackerProvider.get());
                ChannelArticleFragment_MembersInjector.injectContentFactory(
                        channelArticleFragment, contextProvider.get());
                return channelArticleFragment;
            }

            private final class StorytellingFragmentComponentBuilderImpl implements StorytellingFragmentComponent.StorytellingFragmentComponentBuilder {

                private StorytellingModule storytellingModule;

                @Override
                public StorytellingFragmentComponent.StorytellingFragmentComponentBuilder module(StorytellingModule storytellingModule) {
                    return setModule(storytellingModule);
                }

                @Override
                public StorytellingFragmentComponent build() {
                    // Requires the StorytellingModule, which carries the content id and bundle for
                    // one piece of content.
                    if (storytellingModule == null) {
                        throw new IllegalStateException(StorytellingModule.class.getCanonicalName() + " must be set");
                    }
                    return new StorytellingFragmentMembersComponentImpl(this);
                }

                public StorytellingFragmentComponentBuilderImpl setModule(StorytellingModule storytellingModule) {
                    this.storytellingModule = Preconditions.checkNotNull(storytellingModule);
                    return this;
                }
            }

            /**
             * Storytelling fragment level, one per StorytellingModule; the getters below let
             * callers read its config, plus the shared metadata manager and event bus, without
             * injecting a fragment.
             */
            private final class StorytellingFragmentMembersComponentImpl implements StorytellingFragmentComponent {
                private Provider<StorytellingViewConfig> appModelProvider;

                private Provider<String> issueIdProvider;

                private Provider<ScriptEngine> scriptEngineProvider;

                private Provider<StorytellingContent> storytellingViewProvider;

                private Provider<StorytellingConfig> issueEngineProvider;

                private PresenterFactory presenterFactory;

                private StorytellingFragmentMembersComponentImpl(StorytellingFragmentComponentBuilderImpl builder) {
                    initialize(builder);
                }

                private void initialize(final StorytellingFragmentComponentBuilderImpl builder) {

                    // Resolved first because the script engine factory takes this provider;
                    // StorytellingIdFactory asks StorytellingModule.provideContentId with the
                    // activity.
                    this.issueIdProvider =
                            DoubleCheck.provider(StorytellingIdFactory.create(builder.storytellingModule, activityProvider));

                    // Inputs match StorytellingModule.provideScriptEngine: a context from
                    // activityContextFactory, the content id and resources. Memoized, so every
                    // reader in this component, including the injected fragment, gets the same
                    // engine.
                    this.scriptEngineProvider =
                            DoubleCheck.provider(ScriptEngineFactory.create(
                                    builder.storytellingModule,
                                    activityContextFactory,
                                    issueIdProvider,
                                    appFactory
                            ));
                    // Wraps the content loader level's content store; the inputs match
                    // StorytellingModule.provideStorytellingView.
                    this.storytellingViewProvider =
                            DoubleCheck.provider(ContentEngineFactory.create(
                                    builder.storytellingModule,
                                    contentSourceProvider));
                    // View config from the application's resources and the module's bundle values,
                    // matching the inputs of provideStorytellingViewConfig.
                    this.appModelProvider =
                            DoubleCheck.provider(AppModelFactory.create(
                                    builder.storytellingModule,
                                    applicationProvider
                            ));
                    // Inputs are given in the same order as the parameters of
                    // StorytellingModule.provideStorytellingPresenter, each as a provider. The
                    // factory is not memoized and is injected into the fragment as its presenter
                    // provider.
                    this.presenterFactory =
                            PresenterFactory.create(
                                    builder.storytellingModule,
                                    appModelProvider,
                                    presenterComponentProvider,
                                    eventBusProvider,
                                    contentSourceProvider,
                                    appConfigProvider,
                                    actionUrlManagerProvider,
                                    scriptEngineProvider,
                                    analyticsTrackerProvider,
                                    itemRepositoryProvider,
                                    presenterModeProvider,
                                    kioskManagerProvider);
                    // Inputs match the parameters of StorytellingModule.provideStorytellingEngine
                    // in order: activity, content, script engine, resources and mode.
                    this.issueEngineProvider =
                            DoubleCheck.provider(ViewFactory.create(builder.storytellingModule,
                                    activityProvider,
                                    storytellingViewProvider,
                                    scriptEngineProvider,
                                    appFactory,
                                    presenterModeProvider));
                }

                @Override
                public void inject(MagazinePresenterFragment magazinePresenterFragment) {
                    injectMagazinePresenterFragment(magazinePresenterFragment);
                }

                @Override
                public MetadataManager getMetadataManager() {
                    // Comes from the activity level, so all fragment components of one activity
                    // return the same manager.
                    return metadataManagerProvider.get();
                }

                @Override
                public EventBus getEventBus() {
                    return eventBusProvider.get();
                }

                @Override
                public StorytellingConfig getStorytellingConfig() {
                    // Memoized per fragment component, so repeated calls return one config.
                    return issueEngineProvider.get();
                }

                /**
                 * Follows the order of StorytellingFragmentInjector's methods. The file cache
                 * comes from the content loader level; the mode, event bus and fragment factory
                 * from the application level; the presenter component and tracker from the
                 * activity level; the rest from this level.
                 */
                private MagazinePresenterFragment injectMagazinePresenterFragment(MagazinePresenterFragment magazinePresenterFragment) {
                    StorytellingFragmentInjector.injectEventBus(magazinePresenterFragment, eventBusProvider.get());
                    StorytellingFragmentInjector.injectScriptEngine(magazinePresenterFragment, scriptEngineProvider.get());
                    StorytellingFragmentInjector.injectFragmentFactory(magazinePresenterFragment, contextProvider.get());
                    StorytellingFragmentInjector.injectPresenterComponent(magazinePresenterFragment,
                            presenterComponentProvider.get());
                    StorytellingFragmentInjector.injectStorytellingContent(magazinePresenterFragment,
                            storytellingViewProvider.get());
                    StorytellingFragmentInjector.injectFileCache(magazinePresenterFragment,
                            contentBundleManagerProvider.get());
                    StorytellingFragmentInjector.injectAnalyticsTracker(magazinePresenterFragment,
                            analyticsTrackerProvider.get());
                    StorytellingFragmentInjector.injectViewConfig(magazinePresenterFragment, appModelProvider.get());
                    StorytellingFragmentInjector.injectPresenterProvider(magazinePresenterFragment, presenterFactory);
                    StorytellingFragmentInjector.injectPresenterMode(magazinePresenterFragment, presenterMode);
                    return magazinePresenterFragment;
                }
            }
        }
    }

    /**
     * Application-level builder; both fields are required before build.
     */
    private static final class DaggerStorytellingPresenterBuilder implements StorytellingPresenterComponent.Builder {
        private Application application;
        private PresenterMode presenterMode;

        @Override
        public StorytellingPresenterComponent.Builder application(Application application) {
            return setApplication(application);
        }

        @Override
        public StorytellingPresenterComponent.Builder presenterMode(PresenterMode presenterMode) {
            return setPresenterMode(presenterMode);
        }

        @Override
        public StorytellingPresenterComponent build() {
            // The application is checked before presenterMode, so the message names Application
            // when both are missing.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            if (presenterMode == null) {
                throw new IllegalStateException(PresenterMode.class.getCanonicalName() + " must be set");
            }
            return new DaggerStorytellingPresenterComponent(this);
        }

        /**
         * Null is rejected at once with a NullPointerException; a later call overwrites an earlier
         * value.
         */
        public DaggerStorytellingPresenterBuilder setApplication(Application application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        public DaggerStorytellingPresenterBuilder setPresenterMode(PresenterMode presenterMode) {
            this.presenterMode = Preconditions.checkNotNull(presenterMode);
            return this;
        }
    }
}
