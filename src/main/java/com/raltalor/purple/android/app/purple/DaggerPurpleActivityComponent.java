/*
 * Builds the dependency graph for one activity from the application component and the activity the
 * Builder bound. The constructor creates a single PurpleAppViewModelFactory over a map from view
 * model class to provider. Every fragment, dialog and activity injected here shares that factory.
 * The inject methods pull the rest of their fields from the application component's providers at
 * the moment they run. The shared helpers stack up: a menu activity gets the base activity fields
 * and then the menu fields, and fragments get the common fragment fields. The composer connect and
 * presenter builders are anonymous classes that reuse these helpers and the same factory, while
 * the kiosk builder comes from the kiosk context.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksViewModel;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksViewModelFactory;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadDialogMembersInjector;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialog;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragment;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentViewModel;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragmentViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectViewModel;
import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveData;
import com.raltalor.purple.android.app.purple.connect.composer.NoConnectivityFragment;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragmentMembersInjector;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModel;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragmentViewModelFactory;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragment;
import com.raltalor.purple.android.app.purple.presenter.PresenterActivityMembersInjector;
import com.raltalor.purple.android.app.purple.presenter.PresenterModule;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentPreference;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogViewModel;
import com.raltalor.purple.android.app.purple.settings.DeleteContentProgressDialogViewModel_Factory;
import com.raltalor.purple.android.app.purple.settings.MoveContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogFragment;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogViewModel;
import com.raltalor.purple.android.app.purple.settings.MoveContentProgressDialogViewModelFactory;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsFragment;
import com.raltalor.purple.android.app.purple.settings.StoragePreference;
import com.raltalor.purple.android.app.purple.settings.TrackingPreference;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivityMembersInjector;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialogInjector;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskContextComponent;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

/**
 * The activity graph under DaggerApplicationComponent, written out by hand in the form Dagger
 * generates; each inject method fills the fields of one screen.
 */
final class DaggerPurpleActivityComponent implements PurpleActivityComponent {

    /**
     * Source of every app-wide dependency here. Each get() happens when an inject method runs, so
     * whether a value is shared or fresh depends on how those providers are scoped.
     */
    private final DaggerApplicationComponent app;

    /**
     * Built once in the constructor and handed to every screen this component injects, so all of
     * them resolve view models from the same map.
     */
    private final PurpleAppViewModelFactory viewModelFactory;

    /**
     * activity is whatever the Builder bound, or null if bindActivity was never called. Only the
     * ComposerConnectViewModel provider uses it, and only when that provider runs.
     */
    private DaggerPurpleActivityComponent(DaggerApplicationComponent app, Activity activity) {
        this.app = app;
        // This one module instance is captured by the composer fragment's provider lambda and
        // reused for every Retrofit builder that lambda assembles.
        final ComposerConnectActivityModule composerModule = new ComposerConnectActivityModule();
        // Keys must be the exact classes callers pass to the factory. A view model class left out
        // of this map makes PurpleAppViewModelFactory.create throw IllegalArgumentException.
        final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModels = new HashMap<>();
        viewModels.put(AppMenuFragmentViewModel.class, AppMenuFragmentViewModelFactory.create(app.appMenuManagerProvider, app.appConfigProvider, app.trackingManagerProvider));
        viewModels.put(BookmarksViewModel.class, BookmarksViewModelFactory.create(app.appMenuManagerProvider, app.itemRepositoryProvider));
        viewModels.put(DeleteContentProgressDialogViewModel.class, DeleteContentProgressDialogViewModel_Factory.create(app.contentManagerProvider));
        viewModels.put(MoveContentProgressDialogViewModel.class, new MoveContentProgressDialogViewModelFactory(app.contentManagerProvider, app.kioskManagerProvider));
        // Each get builds a new ConnectivityLiveData and a discovery manager bound to this
        // component's activity, which ties the view model to the activity the component was built
        // for.
        viewModels.put(ComposerConnectViewModel.class, () -> new ComposerConnectViewModel(
                new ConnectivityLiveData(app.connectivityServiceProvider.get()), new ComposerDiscoveryManager(activity)));
        // The inner supplier assembles the Retrofit builder in dependency order. The date format
        // pattern feeds the XML serializer, and that serializer goes into provideRetrofitBuilder
        // together with a new OkHttp client; this runs whenever the supplier is called.
        viewModels.put(ComposerConnectFragmentViewModel.class, ComposerConnectFragmentViewModelFactory.create(() ->
                composerModule.provideRetrofitBuilder(composerModule.provideOkHttpClient(),
                        composerModule.provideXmlSerializer(composerModule.provideKioskDateFormatPattern()))));
        viewModelFactory = new PurpleAppViewModelFactory(viewModels);
    }

    /**
     * Fields every PurpleBaseActivity needs. The menu helper, the sub-components and the activity
     * inject methods call this first, so any class-specific fields are set after the shared ones.
     */
    private void injectBaseActivity(PurpleBaseActivity activity) {
        BaseActivityInjector.injectStatus(activity, app.appStatusManagerProvider.get());
        BaseActivityInjector.injectActionUrlManager(activity, app.actionUrlManagerProvider.get());
        BaseActivityInjector.injectConfig(activity, app.appConfigProvider.get());
        BaseActivityInjector.injectTrackingManager(activity, app.trackingManagerProvider.get());
        BaseActivityInjector.injectStatusQuery(activity, app.resourceManagerProvider.get());
        BaseActivityInjector.injectKioskContext(activity, app.kioskContextProvider.get());
    }

    /**
     * Menu activities get the base fields first and then the menu manager; PurplePresenterActivity
     * and PurpleKioskActivity both go through here.
     */
    private void injectMenuActivity(PurpleAppMenuBaseActivity activity) {
        injectBaseActivity(activity);
        MenuActivityInjector.injectMenu(activity, app.appMenuManagerProvider.get());
    }

    /**
     * The view model factory given to each fragment is this component's single viewModelFactory,
     * not a new one.
     */
    private void injectBaseFragment(AppBaseFragment fragment) {
        AppBaseFragmentInjector.injectEventBus(fragment, app.eventBusProvider.get());
        AppBaseFragmentInjector.injectViewModelFactory(fragment, viewModelFactory);
        AppBaseFragmentInjector.injectTrackingManager(fragment, app.trackingManagerProvider.get());
    }

    /**
     * Each call returns a new builder whose component reuses this activity component's helpers and
     * view model factory.
     */
    @Override
    public ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder() {
        return new ComposerConnectActivityComponent.Builder() {
            @Override
            public ComposerConnectActivityComponent.Builder module(ComposerConnectActivityModule module) {
                return this;
            }

            @Override
            public ComposerConnectActivityComponent build() {
                return new ComposerConnectActivityComponent() {
                    @Override
                    public void inject(ComposerConnectActivity activity) {
                        injectBaseActivity(activity);
                        ComposerConnectActivityMembersInjector.injectContentRepository(activity, app.contentManagerProvider.get());
                        ComposerConnectActivityMembersInjector.injectViewModelFactory(activity, viewModelFactory);
                    }

                    @Override
                    public void inject(ComposerConnectFragment fragment) {
                        // Both composer fragments take the shared fragment fields; only
                        // ComposerConnectFragment also gets the metadata manager.
                        injectBaseFragment(fragment);
                        ComposerConnectFragmentMembersInjector.injectAnalytics(fragment, app.metadataManagerProvider.get());
                    }

                    @Override
                    public void inject(NoConnectivityFragment fragment) {
                        injectBaseFragment(fragment);
                    }
                };
            }
        };
    }

    @Override
    public PurpleKioskContextActivityComponent.Builder kioskActivityComponentBuilder() {
        // Delegates to the kiosk context's own component. The value from kioskContextProvider must
        // implement HasPurpleKioskContextComponent or the cast throws ClassCastException.
        return ((HasPurpleKioskContextComponent) app.kioskContextProvider.get()).getPurpleKioskContextComponent().activityComponentBuilder();
    }

    /**
     * module is read when the returned component's inject runs, not at build. So presenterModule
     * must have been called by then, and a later presenterModule call on the same builder changes
     * what an already built component uses.
     */
    @Override
    public PresenterActivityComponent.Builder presenterActivityComponentBuilder() {
        return new PresenterActivityComponent.Builder() {
            private PresenterModule module;

            @Override
            public PresenterActivityComponent.Builder presenterModule(PresenterModule presenterModule) {
                module = presenterModule;
                return this;
            }

            @Override
            public PresenterActivityComponent build() {
                // PresenterActivityComponent has a single abstract method, so build can return a
                // lambda for inject(PurplePresenterActivity).
                return activity -> {
                    injectMenuActivity(activity);
                    // Menu fields are set before the presenter component is created from eleven
                    // values in this order, with the analytics tracker wrapped by the module from
                    // the tracking manager. presenterProvider is asked twice, here and for the
                    // registry below; whether both calls give the same object depends on that
                    // provider's scope.
                    PresenterActivityMembersInjector.injectPresenterComponent(activity, module.providePresenterComponent(
                            app.appMenuManagerProvider.get(), app.actionUrlManagerProvider.get(), app.appConfigProvider.get(),
                            app.settingsManagerProvider.get(), module.provideAnalyticsTracker(app.trackingManagerProvider.get()),
                            app.byteStoreProvider.get(), app.bookmarkManagerProvider.get(), app.presenterProvider.get(),
                            app.menuContentHostProvider.get(), app.kioskContextProvider.get(), app.metadataManagerProvider.get()));
                    PresenterActivityMembersInjector.injectPresenterRegistry(activity, app.presenterProvider.get());
                    PresenterActivityMembersInjector.injectAppSingleton(activity, app.appSingletonProvider.get());
                };
            }
        };
    }

    @Override
    public void inject(InAppBrowserActivity activity) {
        injectBaseActivity(activity);
    }

    @Override
    public void inject(RoutingActivity activity) {
        // RoutingActivity gets only a tracker, without the base activity fields.
        activity.tracker = app.trackingManagerProvider.get();
    }

    @Override
    public void inject(AppInfoActivity activity) {
        injectBaseActivity(activity);
        // This is the registry AppInfoActivity reads to add each presenter's licences to its
        // notices.
        activity.presenterRegistry = app.presenterProvider.get();
    }

    @Override
    public void inject(InAppBrowserFragment fragment) {
        injectBaseFragment(fragment);
        // After the shared fragment fields, the browser fragment gets six more dependencies
        // straight from the app providers.
        InAppBrowserFragmentMembersInjector.injectAppSettings(fragment, app.metadataManagerProvider.get());
        InAppBrowserFragmentMembersInjector.injectKioskContext(fragment, app.kioskContextProvider.get());
        InAppBrowserFragmentMembersInjector.injectActionUrlManager(fragment, app.actionUrlManagerProvider.get());
        InAppBrowserFragmentMembersInjector.injectKioskSettings(fragment, app.kioskPurchasesManagerProvider.get());
        InAppBrowserFragmentMembersInjector.injectKioskManager(fragment, app.kioskManagerProvider.get());
        InAppBrowserFragmentMembersInjector.injectConnectivityMonitor(fragment, app.connectivityServiceProvider.get());
    }

    @Override
    public void inject(BookmarksFragment fragment) {
        injectBaseFragment(fragment);
        fragment.appMenuManager = app.appMenuManagerProvider.get();
    }

    @Override
    public void inject(DeleteBookmarkDialogFragment fragment) {
        // Filled from itemRepositoryProvider, the same provider BookmarksViewModel is built with.
        fragment.bookmarkManager = app.itemRepositoryProvider.get();
    }

    @Override
    public void inject(DownloadProgressDialog dialog) {
        // This dialog skips the fragment helper and gets only the content manager.
        DownloadDialogMembersInjector.injectContentManager(dialog, app.contentManagerProvider.get());
    }

    @Override
    public void inject(AppMenuFragment fragment) {
        injectBaseFragment(fragment);
        AppMenuFragmentMembersInjector.injectStatus(fragment, app.resourceManagerProvider.get());
        AppMenuFragmentMembersInjector.injectActionUrlManager(fragment, app.actionUrlManagerProvider.get());
    }

    @Override
    public void inject(HtmlOnboardingFragment fragment) {
        injectBaseFragment(fragment);
        fragment.appConfig = app.appConfigProvider.get();
        fragment.settingsStore = app.settingsStoreProvider.get();
        fragment.actionUrlManager = app.actionUrlManagerProvider.get();
    }

    @Override
    public void inject(DeleteContentPreference preference) {
        // The three storage-related preferences each take the content manager and the settings
        // store, while TrackingPreference takes only the settings store.
        preference.contentManager = app.contentManagerProvider.get();
        preference.settingsStore = app.settingsStoreProvider.get();
    }

    @Override
    public void inject(MoveContentPreference preference) {
        preference.contentManager = app.contentManagerProvider.get();
        preference.settingsStore = app.settingsStoreProvider.get();
    }

    @Override
    public void inject(SettingsActivity activity) {
        injectBaseActivity(activity);
    }

    @Override
    public void inject(StoragePreference preference) {
        preference.contentManager = app.contentManagerProvider.get();
        preference.settingsStore = app.settingsStoreProvider.get();
    }

    @Override
    public void inject(TrackingPreference preference) {
        preference.settingsStore = app.settingsStoreProvider.get();
    }

    @Override
    public void inject(DeleteContentDialogFragment fragment) {
    }

    @Override
    public void inject(DeleteContentProgressDialogFragment fragment) {
        // Both progress dialogs resolve their view models through the shared factory, whose map
        // registers DeleteContentProgressDialogViewModel and MoveContentProgressDialogViewModel.
        fragment.settingsViewModelFactory = viewModelFactory;
    }

    @Override
    public void inject(MoveContentDialogFragment fragment) {
    }

    @Override
    public void inject(MoveContentProgressDialogFragment fragment) {
        fragment.settingsViewModelFactory = viewModelFactory;
    }

    @Override
    public void inject(SettingsFragment fragment) {
    }

    @Override
    public void inject(SplashActivity activity) {
        injectBaseActivity(activity);
        SplashActivityMembersInjector.injectInitializationManager(activity, app.initializationManagerProvider.get());
    }

    @Override
    public void inject(com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity activity) {
        // The kiosk activity needs nothing beyond the menu activity fields.
        injectMenuActivity(activity);
    }

    @Override
    public void inject(ForceUpdateDialog dialog) {
        // ForceUpdateDialog does not go through the fragment helper, so it gets only the status
        // manager and the config.
        ForceUpdateDialogInjector.injectAppStatusManager(dialog, app.appStatusManagerProvider.get());
        ForceUpdateDialogInjector.injectConfig(dialog, app.appConfigProvider.get());
    }

    /**
     * Holds the application component and the activity. Each build call makes a separate component
     * with its own view model factory.
     */
    static final class Builder implements PurpleActivityComponent.Builder {

        private final DaggerApplicationComponent app;

        /**
         * Stays null until bindActivity is called.
         */
        private Activity activity;

        Builder(DaggerApplicationComponent app) {
            this.app = app;
        }

        @Override
        public PurpleActivityComponent build() {
            // Passes the activity bound at this moment, so bindActivity should come first because
            // the composer connect view model provider uses it.
            return new DaggerPurpleActivityComponent(app, activity);
        }

        @Override
        public Builder bindActivity(Activity activity) {
            this.activity = activity;
            return this;
        }
    }
}
