/*
 * Builds every application-wide binding as a javax.inject Provider in its constructor and hands
 * them out through ApplicationComponent. Bindings wrapped in DoubleCheck.provider build one
 * instance on the first get and return that instance afterwards. Plain lambdas call their provide
 * method again on each get. Construction follows dependency order, and each provider reads only
 * fields assigned before it. inject(PurpleApplication) fills the application with a mix of
 * providers and ready instances, and getActivityComponentBuilder starts a child graph over this
 * one. A graph is made only through builder(), then bindApplication, then build.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.AppConfigFactory;
import com.raltalor.purple.android.app.purple.dialog.DialogManager;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.json.MainModule;
import com.raltalor.purple.android.app.purple.kiosk.KioskSettings;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.metadata.PurpleMetadataManager;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener_MembersInjector;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.push.FcmIntentService_MembersInjector;
import com.raltalor.purple.android.app.purple.push.FirebasePushManager;
import com.raltalor.purple.android.app.purple.push.NotificationPushListener;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ApplicationContextFactory;
import com.raltalor.purple.android.commons.ConnectivityManagerFactory;
import com.raltalor.purple.android.commons.ResourcesFactory;
import com.raltalor.purple.android.commons.SharedPreferencesFactory;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.presenter.Presenter2;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;

/**
 * The application graph, written out by hand in the form Dagger generates: one provider per
 * binding, built from the factories and PurpleModule, and one instance per graph for the services.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {

    final Provider<Application> applicationProvider;
    final Provider<Context> contextProvider;
    final Provider<Resources> resourcesProvider;
    final Provider<SharedPreferences> sharedPreferencesProvider;
    final Provider<AndroidStatusSource> preferenceStoreProvider;
    final Provider<PurpleSettingsManager> settingsManagerProvider;
    final Provider<SettingsStore> settingsStoreProvider;
    final Provider<PurpleMetadataManager> purpleMetadataManagerProvider;
    final Provider<MetadataManager> metadataManagerProvider;
    final Provider<AppConfig> appConfigProvider;
    final Provider<AppConfigProvider> appConfigProviderProvider;
    final Provider<ConnectivityService> connectivityServiceProvider;
    final Provider<DeviceIdProvider> deviceIdProvider;
    final Provider<AppHelper> appHelperProvider;
    final Provider<HttpConfig> httpConfigProvider;
    final Provider<OkHttpClient> okHttpClientProvider;
    final Provider<Retrofit> retrofitProvider;
    final Provider<AppStatusAPI> appStatusApiProvider;
    final Provider<AppStatusManager> appStatusManagerProvider;
    final Provider<ResourceManager> resourceManagerProvider;
    final Provider<FontLoader> fontLoaderProvider;
    final Provider<ActionSettings> actionSettingsProvider;
    final Provider<ActionUrlManager> actionUrlManagerProvider;
    final Provider<PushRegistrationAPI> pushRegistrationApiProvider;
    final Provider<FirebasePushManager> firebasePushManagerProvider;
    final Provider<PushManager> pushManagerProvider;
    final Provider<NotificationPushListener> pushListenerProvider;
    final Provider<TrackingManager> trackingManagerProvider;
    final Provider<Serializer> serializerProvider;
    final Provider<PurpleAppMenuManager> purpleAppMenuManagerProvider;
    final Provider<AppMenuManager> appMenuManagerProvider;
    final Provider<BookmarkDatabase> bookmarkDatabaseProvider;
    final Provider<BookmarkManager> bookmarkManagerProvider;
    final Provider<ItemRepository> itemRepositoryProvider;
    final Provider<ByteStore> byteStoreProvider;
    final Provider<ContentManager> contentManagerProvider;
    final Provider<KioskListener> kioskListenerProvider;
    final Provider<AppSingleton> appSingletonProvider;
    final Provider<MenuContentHost> menuContentHostProvider;
    final Provider<DialogManager> dialogManagerProvider;
    final Provider<DialogSource> dialogSourceProvider;
    final Provider<KioskSettings> kioskSettingsProvider;
    final Provider<KioskContext> kioskContextProvider;
    final Provider<KioskManager> kioskManagerProvider;
    final Provider<KioskPurchasesManager> kioskPurchasesManagerProvider;
    final Provider<Presenter2> presenterProvider;
    final Provider<MainModule> mainModuleProvider;
    final Provider<ActionUrlRouter> actionUrlRouterProvider;
    final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;
    final Provider<AppInitializationManager> initializationManagerProvider;

    /**
     * Runs once per graph. Each assignment may use only providers assigned above it, because
     * reading a blank final field by simple name before it is assigned does not compile, even
     * inside a lambda body. Moving a line up past one it depends on breaks the build.
     */
    private DaggerApplicationComponent(Application application) {
        // InstanceFactory wraps the bound Application, so every get returns that same object.
        applicationProvider = InstanceFactory.create(application);
        contextProvider = ApplicationContextFactory.create(applicationProvider);
        resourcesProvider = ResourcesFactory.create(applicationProvider);
        // SharedPreferences come from the application Context, which in turn comes from the
        // Application above.
        sharedPreferencesProvider = SharedPreferencesFactory.create(contextProvider);
        // DoubleCheck runs this lambda on the first get, under a lock, and returns the same store
        // afterwards.
        preferenceStoreProvider = DoubleCheck.provider(() -> PurpleModule.providePreferenceStore(resourcesProvider.get(), sharedPreferencesProvider.get()));
        settingsManagerProvider = DoubleCheck.provider(() -> PurpleModule.providePurpleSettingsManager(applicationProvider.get()));
        // No DoubleCheck here: provideSettingsStore runs on every get, each time over the one
        // settings manager.
        settingsStoreProvider = () -> PurpleModule.provideSettingsStore(settingsManagerProvider.get());
        purpleMetadataManagerProvider = DoubleCheck.provider(PurpleMetadataManager::new);
        // MetadataManager is derived from the single PurpleMetadataManager provider rather than
        // built on its own.
        metadataManagerProvider = PresenterModuleFactory.create(purpleMetadataManagerProvider);
        // The app config needs the application, the settings manager and the metadata manager; its
        // first get builds those that are not built yet.
        appConfigProvider = DoubleCheck.provider(AppConfigFactory.create(applicationProvider, settingsManagerProvider, metadataManagerProvider));
        appConfigProviderProvider = ConfigFactory.create(appConfigProvider);
        connectivityServiceProvider = DoubleCheck.provider(ConnectivityFactory.create(ConnectivityManagerFactory.create(contextProvider), applicationProvider));
        // The device id provider reads the preference store and metadata, and AppHelper on the
        // next line is derived from it.
        deviceIdProvider = DoubleCheck.provider(DeviceIdProviderFactory.create(applicationProvider, preferenceStoreProvider, metadataManagerProvider));
        appHelperProvider = ItemFactory.create(deviceIdProvider);
        // Calls get on the app config and AppHelper, so the first HTTP config get also builds
        // them.
        httpConfigProvider = DoubleCheck.provider(() -> PurpleModule.provideHttpConfig(applicationProvider.get(), appConfigProvider.get(), appHelperProvider.get()));
        // Builds a new set on each get. LinkedHashSet keeps insertion order, so the set yields the
        // interceptor from the HTTP config before the user-agent one.
        final Provider<Set<Interceptor>> interceptorsProvider = () -> {
            final Set<Interceptor> interceptors = new LinkedHashSet<>();
            // The HTTP config interceptor is created inside the lambda, so it is fetched again on
            // each get of the set.
            interceptors.add(HttpFactory.create(httpConfigProvider).get());
            interceptors.add(PurpleModule.provideUserAgentInterceptor());
            return interceptors;
        };
        // The logging interceptor is derived from the app config; like the set above, it is local
        // and only feeds the client.
        final Provider<HttpLoggingInterceptor> loggingProvider = LoggingInterceptorFactory.create(appConfigProvider);
        // One client per graph, made from the interceptor set and the logging interceptor.
        okHttpClientProvider = DoubleCheck.provider(HttpClientFactory.create(interceptorsProvider, loggingProvider));
        // The base URL comes from the app config; only the Retrofit lambda below captures it.
        final Provider<HttpUrl> baseUrlProvider = OkHttpClientFactory.create(appConfigProvider);
        // One Retrofit per graph, built on first get from the client, app config, HTTP config and
        // base URL.
        retrofitProvider = DoubleCheck.provider(() -> PurpleModule.provideRetrofit(okHttpClientProvider.get(), appConfigProvider.get(), httpConfigProvider.get(), baseUrlProvider.get()));
        // The status API is derived from that single Retrofit, as is the push registration API
        // further down.
        appStatusApiProvider = AppStatusApiProvidesFactory.create(retrofitProvider);
        // This AppStatusFactory is the one in this package; the status manager it builds is kept
        // once per graph.
        appStatusManagerProvider = DoubleCheck.provider(AppStatusFactory.create(applicationProvider, appConfigProvider, connectivityServiceProvider, preferenceStoreProvider, appStatusApiProvider));
        // The fully qualified name selects the AppStatusFactory of the status package, a different
        // class from the one above with the same simple name; here it builds the ResourceManager.
        resourceManagerProvider = DoubleCheck.provider(com.raltalor.purple.android.app.purple.status.AppStatusFactory.create(applicationProvider, preferenceStoreProvider, appConfigProvider, httpConfigProvider, connectivityServiceProvider));
        // FontLoader is derived from the resource manager.
        fontLoaderProvider = StatusProvidesFactory.create(resourceManagerProvider);
        // Action settings are derived from the app config with no DoubleCheck around them.
        actionSettingsProvider = ActionSettingsFactory.create(appConfigProvider);
        actionUrlManagerProvider = DoubleCheck.provider(ActionUrlManagerFactory.create(applicationProvider));
        pushRegistrationApiProvider = PushRegistrationApiFactory.create(retrofitProvider);
        // The Firebase push manager is built once, from the app config, the push registration API,
        // the preference store and the metadata.
        firebasePushManagerProvider = DoubleCheck.provider(() -> PurpleModule.provideFirebasePushManager(applicationProvider.get(), appConfigProvider.get(), pushRegistrationApiProvider.get(), preferenceStoreProvider.get(), metadataManagerProvider.get()));
        // PushManager resolves through the single FirebasePushManager; the lambda calls
        // providePushManager on each get.
        pushManagerProvider = () -> PurpleModule.providePushManager(firebasePushManagerProvider.get());
        pushListenerProvider = DoubleCheck.provider(() -> PurpleModule.providePushDispatcher(applicationProvider.get()));
        // The first get of the tracking manager builds any of its seven inputs that are not built
        // yet, including the push manager chain and the resource manager behind the font loader.
        trackingManagerProvider = DoubleCheck.provider(() -> PurpleModule.provideTrackingManager(applicationProvider.get(), fontLoaderProvider.get(), settingsStoreProvider.get(), appConfigProvider.get(), actionUrlManagerProvider.get(), pushManagerProvider.get(), actionSettingsProvider.get()));
        serializerProvider = SerializerFactory.create();
        // A single plain instance, not a provider. Only the app menu manager lambda captures it,
        // so that manager owns the one error stream of this graph.
        final ErrorReporter errorReporter = new ErrorReporter();
        // The app menu manager reads the resource manager, app config and XML serializer as well
        // as the error reporter.
        purpleAppMenuManagerProvider = DoubleCheck.provider(() -> PurpleModule.provideAppMenuManager(applicationProvider.get(), resourceManagerProvider.get(), appConfigProvider.get(), serializerProvider.get(), errorReporter));
        appMenuManagerProvider = MenuProvidesFactory.create(purpleAppMenuManagerProvider);
        bookmarkDatabaseProvider = DoubleCheck.provider(() -> PurpleModule.provideBookmarkDatabase(applicationProvider.get()));
        // Bookmarks depend on the tracking manager, so the first bookmark manager get also builds
        // the tracking chain.
        bookmarkManagerProvider = DoubleCheck.provider(() -> PurpleModule.provideBookmarkManager(applicationProvider.get(), bookmarkDatabaseProvider.get(), trackingManagerProvider.get()));
        // ItemRepository is derived from the bookmark manager.
        itemRepositoryProvider = BookmarksFactory.create(bookmarkManagerProvider);
        // The ByteStore is built from the soft bookmark preferences, which
        // provideSoftBookmarksPrefs makes inside the same one-time call.
        byteStoreProvider = DoubleCheck.provider(() -> PurpleModule.provideBookmarkStore(PurpleModule.provideSoftBookmarksPrefs(applicationProvider.get())));
        contentManagerProvider = DoubleCheck.provider(ContentFactory.create(applicationProvider));
        // The kiosk listener wraps the tracking manager.
        kioskListenerProvider = DoubleCheck.provider(TrackingKioskConfigFactory.create(trackingManagerProvider));
        appSingletonProvider = DoubleCheck.provider(NoArgSingletonFactory.create());
        // ServiceModule is made inside the DoubleCheck lambda, so it is made only once, around the
        // app menu manager.
        menuContentHostProvider = DoubleCheck.provider(() -> PurpleModule.provideMenuContentHost(new ServiceModule(appMenuManagerProvider.get())));
        dialogManagerProvider = DoubleCheck.provider(() -> new DialogManager(applicationProvider.get()));
        // Made now, so it counts the activities from the first one on.
        dialogManagerProvider.get();
        // DialogSource is derived from the dialog manager, which already exists because of the get
        // above.
        dialogSourceProvider = AppComponentProvidesFactory.create(dialogManagerProvider);
        kioskSettingsProvider = DoubleCheck.provider(() -> PurpleModule.provideKioskProvider(applicationProvider.get(), appConfigProvider.get()));
        // Receives 18 providers rather than instances, so which of them are built when the kiosk
        // context is made depends on KioskFactory.
        kioskContextProvider = DoubleCheck.provider(KioskFactory.create(kioskSettingsProvider, contentManagerProvider, kioskListenerProvider, pushManagerProvider, actionUrlManagerProvider, byteStoreProvider, settingsStoreProvider, appMenuManagerProvider, itemRepositoryProvider, fontLoaderProvider, appHelperProvider, appSingletonProvider, metadataManagerProvider, menuContentHostProvider, actionSettingsProvider, connectivityServiceProvider, appConfigProviderProvider, dialogSourceProvider));
        // The kiosk manager and kiosk purchases manager are both derived from the single kiosk
        // context.
        kioskManagerProvider = KioskManagerFactory.create(kioskContextProvider);
        kioskPurchasesManagerProvider = KioskPresenterFactory.create(kioskContextProvider);
        presenterProvider = DoubleCheck.provider(PresenterFactory.create(applicationProvider, appConfigProvider));
        // The main module ties together the kiosk context, presenter, tracking manager and action
        // settings.
        mainModuleProvider = DoubleCheck.provider(MainModuleFactory.create(applicationProvider, fontLoaderProvider, appHelperProvider, kioskContextProvider, presenterProvider, trackingManagerProvider, actionSettingsProvider));
        // The router reads the action URL manager, app config, resource manager and main module.
        actionUrlRouterProvider = DoubleCheck.provider(ActionUrlRouterFactory.create(applicationProvider, actionUrlManagerProvider, appConfigProvider, resourceManagerProvider, mainModuleProvider));
        eventBusProvider = DoubleCheck.provider(LicensesFactory.create());
        // The initialization manager is built by its no-argument constructor on first get.
        initializationManagerProvider = DoubleCheck.provider(AppInitializationManager::new);
    }

    /**
     * Returns a fresh builder; call bindApplication and then build.
     */
    public static ApplicationComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Returns the same application object it was given, after filling it.
     */
    @Override
    public PurpleApplication inject(PurpleApplication application) {
        // The first seven injections pass providers, so those objects are built only when the
        // application first calls get on them.
        ApplicationMembersInjector.injectConfigProvider(application, appConfigProvider);
        ApplicationMembersInjector.injectAppManagerProvider(application, appHelperProvider);
        ApplicationMembersInjector.injectStatusProvider(application, appStatusManagerProvider);
        ApplicationMembersInjector.injectStatusQueryProvider(application, resourceManagerProvider);
        ApplicationMembersInjector.injectPresenterManagerProvider(application, presenterProvider);
        ApplicationMembersInjector.injectAppSettingsProvider(application, appSingletonProvider);
        ApplicationMembersInjector.injectPushManagerProvider(application, pushManagerProvider);
        // From here on ready instances are passed, so this call builds the kiosk context, router,
        // push listener and initialization manager if they are not built yet.
        ApplicationMembersInjector.injectKioskContext(application, kioskContextProvider.get());
        // Each inject call makes a new Bootstrapper; the graph keeps no reference to it.
        ApplicationMembersInjector.injectBootstrapper(application, new Bootstrapper());
        ApplicationMembersInjector.injectActionUrlRouter(application, actionUrlRouterProvider.get());
        ApplicationMembersInjector.injectPushListener(application, pushListenerProvider.get());
        ApplicationMembersInjector.injectInitializationManager(application, initializationManagerProvider.get());
        return application;
    }

    @Override
    public void injectInstallReceiver(InstallReceiver installReceiver) {
        // Writes the field directly with the graph's single tracking manager.
        installReceiver.trackingManager = trackingManagerProvider.get();
    }

    @Override
    public void injectFcmInstanceIdListener(FcmInstanceIdListener listener) {
        // The instance-id listener and the intent service below both receive the same
        // FirebasePushManager instance.
        FcmInstanceIdListener_MembersInjector.injectPushManager(listener, firebasePushManagerProvider.get());
    }

    @Override
    public void injectFcmIntentService(FcmIntentService service) {
        FcmIntentService_MembersInjector.injectPushManager(service, firebasePushManagerProvider.get());
    }

    /**
     * These getters return the graph's single instances, built on the first call.
     */
    @Override
    public AppConfig getAppConfigurationManager() {
        return appConfigProvider.get();
    }

    @Override
    public TrackingManager getTrackingManager() {
        return trackingManagerProvider.get();
    }

    @Override
    public Presenter2 getPresenterManager() {
        return presenterProvider.get();
    }

    @Override
    public KioskContext getKioskContext() {
        return kioskContextProvider.get();
    }

    @Override
    public PurpleActivityComponent.Builder getActivityComponentBuilder() {
        // Each call makes a new child builder that holds this graph.
        return new DaggerPurpleActivityComponent.Builder(this);
    }

    /**
     * bindApplication must be called before build. A later bindApplication replaces the earlier
     * Application.
     */
    private static final class Builder implements ApplicationComponent.Builder {

        private Application application;

        @Override
        public ApplicationComponent build() {
            // build without bindApplication, or after bindApplication(null), throws with a message
            // naming the Application class.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new DaggerApplicationComponent(application);
        }

        @Override
        public Builder bindApplication(Application application) {
            this.application = application;
            // Returns itself so the calls can be chained.
            return this;
        }
    }
}
