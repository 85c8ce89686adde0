/*
 * Static factories build the app's shared services: settings stores, the HTTP stack, bookmark
 * storage, kiosk wiring, push, tracking and menus. Many methods return their argument unchanged as
 * an interface, so one implementation serves several interface types. The HTTP chain runs from
 * AppConfig through the base URL and interceptors into an OkHttpClient, then Retrofit, which
 * creates the push-registration and app-status APIs. The kiosk context receives Providers, not
 * instances, so each dependency is fetched only when the context asks for it. KioskManager and
 * KioskPurchasesManager are read back from that context.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.IntentFactory;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.actions.DefaultActionSettings;
import com.raltalor.purple.android.app.purple.actions.TestActionSettings;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.purple.bookmarks.migration.Migration11To12;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration12To20;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration21To22;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration22To23;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration_21_ByteState;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.dialog.DialogManager;
import com.raltalor.purple.android.app.purple.kiosk.KioskSettings;
import com.raltalor.purple.android.app.purple.kiosk.PurpleIntentFactory;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskListener;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskSettings;
import com.raltalor.purple.android.app.purple.json.MainModule;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.metadata.PurpleMetadataManager;
import com.raltalor.purple.android.app.purple.presenter.PresenterModuleRegistry;
import com.raltalor.purple.android.app.purple.push.FirebasePushManager;
import com.raltalor.purple.android.app.purple.push.NotificationPushListener;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.PurpleTrackingManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.DefaultRequestHandler;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.http.UserAgentInterceptors;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.manager.ContentManagerFactory;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.presenter.Presenter2;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has only static members, so it is used without an instance.
 */
public abstract class PurpleModule {

    /**
     * Builds its own ResourcePreferenceStore over the app resources and the private app_settings
     * file, independent of providePreferenceStore.
     */
    public static PurpleSettingsManager providePurpleSettingsManager(Application application) {
        Resources resources = application.getResources();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        ResourcePreferenceStore preferenceStore = new ResourcePreferenceStore(resources, sharedPreferences);
        return new PurpleSettingsManager(application, preferenceStore);
    }

    /**
     * Same store type as the settings manager's, but the SharedPreferences come from the caller,
     * so the two stores need not share a file.
     */
    public static AndroidStatusSource providePreferenceStore(Resources resources, SharedPreferences preferences) {
        return new ResourcePreferenceStore(resources, preferences);
    }

    public static ContentManager provideContentManager(Application app) {
        return ContentManagerFactory.create(app);
    }

    /**
     * Copies app id, version, release mode and platform from AppConfig into the HTTP configuration
     * used by the header interceptor.
     */
    public static HttpConfig provideHttpConfig(Application app, AppConfig config, AppHelper helper) {
        return new HttpConfig(app, config.getAppId(), config.getAppVersion(), config.getReleaseMode(), config.getPlatform(), helper);
    }

    public static AppStatusManager provideAppStatusManager(Application app, AppConfig config, ConnectivityService connectivity, AndroidStatusSource store, AppStatusAPI api) {
        return new AppStatusManager(app, config, connectivity, store, api);
    }

    /**
     * The bookmark manager itself serves as the item repository.
     */
    public static ItemRepository provideItemRepository(BookmarkManager manager) {
        return manager;
    }

    /**
     * PresenterInitializer calls getPresenters on this registry.
     */
    public static Presenter2 providePresenter(Application application, AppConfig config) {
        return new PresenterModuleRegistry(application, config);
    }

    /**
     * The resource manager also acts as the font loader.
     */
    public static FontLoader provideFontLoader(ResourceManager resource) {
        return resource;
    }

    public static AppConfigProvider provideAppConfigProvider(AppConfig config) {
        return config;
    }

    /**
     * These settings decide, in provideKioskContext, which KioskContext is created.
     */
    public static KioskSettings provideKioskProvider(Application app, AppConfig config) {
        return new PurpleKioskSettings(app, config);
    }

    public static Serializer provideSerializer() {
        AnnotationStrategy typeStrategy = new AnnotationStrategy();
        return new Persister(typeStrategy);
    }

    public static PurpleAppMenuManager provideAppMenuManager(Application app, ResourceManager resources, AppConfig config, Serializer serializer, ErrorReporter errorReporter) {
        return new PurpleAppMenuManager(app, resources, config, serializer, errorReporter);
    }

    /**
     * A new UrlActionDelegate is created on each call.
     */
    public static AppSingleton provideDefaultApp() {
        return new UrlActionDelegate();
    }

    public static MainModule provideMainModule(Application app, FontLoader fonts, AppHelper helper, KioskContext context, Presenter2 presenter, TrackingManager tracking, ActionSettings action) {
        return new MainModule(app, fonts, helper, context, presenter, tracking, action);
    }

    /**
     * TEST mode gets a new TestActionSettings on each call. Any other mode gets the shared
     * DefaultActionSettings.INSTANCE.
     */
    public static ActionSettings provideActionSettings(AppConfig config) {
        if (config.getReleaseMode() == ReleaseMode.TEST) {
            return new TestActionSettings();
        }

        return DefaultActionSettings.INSTANCE;
    }

    public static SettingsStore provideSettingsStore(PurpleSettingsManager manager) {
        return manager;
    }

    public static AppMenuManager provideAppMenuManager(PurpleAppMenuManager manager) {
        return manager;
    }

    /**
     * Private softbookmarks file, the backing file for provideBookmarkStore.
     */
    public static SharedPreferences provideSoftBookmarksPrefs(Application application) {
        return application.getSharedPreferences("softbookmarks", Context.MODE_PRIVATE);
    }

    public static ByteStore provideBookmarkStore(SharedPreferences prefs) {
        return new SharedPreferencesBookmarkStore(prefs);
    }

    public static BookmarkDatabase provideBookmarkDatabase(Application application) {
        // Room chains these five migrations to move an older bookmarks.db up to the current
        // schema. No destructive fallback is set, so opening a file whose version has no migration
        // path makes Room throw instead of wiping data. Migration_21_ByteState is created fresh;
        // the others are shared instances.
        return Room.databaseBuilder(application, BookmarkDatabase.class, "bookmarks.db")
                .addMigrations(
                        Migration11To12.INSTANCE,
                        Migration12To20.INSTANCE,
                        new Migration_21_ByteState(),
                        Migration21To22.INSTANCE,
                        Migration22To23.INSTANCE)
                .build();
    }

    public static BookmarkManager provideBookmarkManager(Application application, BookmarkDatabase database, TrackingManager trackingManager) {
        return new BookmarkManager(application, database, trackingManager);
    }

    /**
     * Returns null unchanged when the settings create no context; all wiring is then skipped.
     */
    public static KioskContext provideKioskContext(
            KioskSettings kioskSettings,
            Provider<ContentManager> contentManagerProvider,
            Provider<KioskListener> kioskListenerProvider,
            Provider<PushManager> pushManagerProvider,
            Provider<ActionUrlManager> actionUrlManagerProvider,
            Provider<ByteStore> byteStoreProvider,
            Provider<SettingsStore> settingsManagerProvider,
            Provider<AppMenuManager> purpleAppMenuManagerProvider,
            Provider<ItemRepository> itemRepositoryProvider,
            Provider<FontLoader> fontLoaderProvider,
            Provider<AppHelper> appHelperProvider,
            Provider<AppSingleton> appSingletonProvider,
            Provider<MetadataManager> metadataManagerProvider,
            Provider<MenuContentHost> menuContentHostProvider,
            Provider<ActionSettings> actionSettingsProvider,
            Provider<ConnectivityService> ConnectivityServiceProvider,
            Provider<AppConfigProvider> appConfigProvider,
            Provider<DialogSource> dialogManagerProvider) {
        KioskContext kioskContext = kioskSettings.createKioskContext();
        if (kioskContext != null) {
            // Ties kiosk screens to the app's own activity class.
            kioskContext.setKioskActivityClass(PurpleKioskActivity.class);
            kioskContext.setContentManagerProvider(contentManagerProvider);
            kioskContext.setKioskListenerProvider(kioskListenerProvider);
            kioskContext.setByteStoreProvider(byteStoreProvider);
            kioskContext.setActionUrlManagerProvider(actionUrlManagerProvider);
            kioskContext.setPushManagerProvider(pushManagerProvider);
            kioskContext.setSettingsStoreProvider(settingsManagerProvider);
            kioskContext.setAppMenuManagerProvider(purpleAppMenuManagerProvider);
            kioskContext.setItemRepositoryProvider(itemRepositoryProvider);
            kioskContext.setFontLoaderProvider(fontLoaderProvider);
            kioskContext.setAppHelperProvider(appHelperProvider);
            kioskContext.setAppSingletonProvider(appSingletonProvider);
            kioskContext.setMenuContentHostProvider(menuContentHostProvider);
            kioskContext.setMetadataManagerProvider(metadataManagerProvider);
            kioskContext.setActionSettingsProvider(actionSettingsProvider);
            kioskContext.setConnectivityServiceProvider(ConnectivityServiceProvider);
            kioskContext.setAppConfigProviderProvider(appConfigProvider);
            kioskContext.setDialogSourceProvider(dialogManagerProvider);
            // Runs last, after every provider has been set, so configuration can reach any
            // dependency.
            kioskContext.configure();
        }
        return kioskContext;
    }

    public static DialogSource provideDialogSource(DialogManager dialogManager) {
        return dialogManager;
    }

    public static MetadataManager provideMetadataManager(PurpleMetadataManager metadataManager) {
        return metadataManager;
    }

    /**
     * Reads the manager from the configured context.
     */
    public static KioskManager provideKioskManager(KioskContext kioskContext) {
        return kioskContext.getKioskManager();
    }

    public static KioskPurchasesManager provideKioskPurchasesManager(KioskContext kioskContext) {
        return kioskContext.getKioskPurchasesManager();
    }

    public static KioskListener provideKioskListener(TrackingManager manager) {
        return new PurpleKioskListener(manager);
    }

    public static IntentFactory provideIntentFactory(Application application, AppConfig config) {
        return new PurpleIntentFactory(application, config);
    }

    /**
     * Given the Application, which is why ActionUrlManagerImpl adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static ActionUrlManager provideActionUrlManager(Application application) {
        return new ActionUrlManagerImpl(application);
    }

    /**
     * The device id provider also serves as the app helper.
     */
    public static AppHelper provideAppHelper(DeviceIdProvider deviceIdProvider) {
        return deviceIdProvider;
    }

    /**
     * Push is bound to the Firebase-backed manager.
     */
    public static PushManager providePushManager(FirebasePushManager pushManager) {
        return pushManager;
    }

    public static FirebasePushManager provideFirebasePushManager(Application app, AppConfig config, PushRegistrationAPI api, AndroidStatusSource statusStore, MetadataManager metadataManager) {
        return new FirebasePushManager(app, config, api, statusStore, metadataManager);
    }

    public static NotificationPushListener providePushDispatcher(Application application) {
        return new NotificationPushListener(application);
    }

    public static de.psdev.asyncotto.EventBus provideEventBus() {
        // Named bus instance; this method creates a new one on each call.
        return new de.psdev.asyncotto.EventBus("PurpleAppEventBus");
    }

    public static Interceptor provideHeaderInterceptor(HttpConfig config) {
        return new HeaderInterceptor(config);
    }

    public static Interceptor provideUserAgentInterceptor() {
        // Product name and version are fixed here, not read from AppConfig.
        return UserAgentInterceptors.create("PK Android", "3.10.2");
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(AppConfig config) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // RELEASE logs nothing. Every other mode logs request and response headers but not bodies.
        interceptor.setLevel(config.getReleaseMode() == ReleaseMode.RELEASE ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.HEADERS);
        return interceptor;
    }

    /**
     * OkHttp runs application interceptors in the order added. DefaultRequestHandler goes first,
     * then the injected set in its iteration order, and the logger last, so logged headers include
     * those the others added.
     */
    public static OkHttpClient provideHttpClient(Set<Interceptor> interceptors, HttpLoggingInterceptor logger) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DefaultRequestHandler());
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(logger);
        return builder.build();
    }

    public static PushRegistrationAPI providePushRegistrationApi(Retrofit retrofit) {
        return retrofit.create(PushRegistrationAPI.class);
    }

    public static Retrofit provideRetrofit(OkHttpClient client, AppConfig config, HttpConfig httpConfig, HttpUrl baseUrl) {
        // Gson handles JSON bodies. The base URL comes from provideBaseUrl with its trailing
        // slash.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(baseUrl)
                .build();
    }

    public static HttpUrl provideBaseUrl(AppConfig config) {
        // HttpUrl.get throws IllegalArgumentException if the configured value is not a valid http
        // or https URL.
        HttpUrl url = HttpUrl.get(config.getBaseUrl());
        // Adding an empty segment makes the path end in a slash, which Retrofit needs for base
        // URLs. A path /api becomes /api/. A path already ending in a slash, or an empty path,
        // ends up as a single trailing slash.
        return url.newBuilder().addPathSegment("").build();
    }

    /**
     * The service module doubles as the menu content host.
     */
    public static MenuContentHost provideMenuContentHost(ServiceModule module) {
        return module;
    }

    public static AppStatusAPI provideAppStatusApi(Retrofit retrofit) {
        return retrofit.create(AppStatusAPI.class);
    }

    public static ConnectivityService provideConnectivity(ConnectivityManager manager, Application app) {
        return new AndroidConnectivityService(app, manager);
    }

    /**
     * Tracking gets the action URL and push managers, so it can work with both.
     */
    public static TrackingManager provideTrackingManager(Application app, FontLoader fontLoader, SettingsStore settings, AppConfig config, ActionUrlManager actionUrlManager, PushManager pushManager, ActionSettings actionSettings) {
        return new PurpleTrackingManager(app, fontLoader, settings, config, actionUrlManager, pushManager, actionSettings);
    }

}
