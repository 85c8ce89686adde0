/*
 * Collects the static provider methods for the kiosk's dependency graph. Many simply return their
 * argument under an interface type or forward to one getter on KioskContext. The rest build
 * objects: the Room database with its migrations, a billing strategy loaded by class name, XML
 * serializers, OkHttp clients with ordered interceptor chains, and Retrofit instances from which
 * service interfaces are created. Configuration flows from KioskConfig into the base URL, HTTP
 * config and logging level, then through the clients into Retrofit and the APIs. No method caches
 * a result.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.HeaderInterceptor;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.AndroidConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.http.DefaultRequestHandler;
import com.raltalor.purple.android.commons.http.UserAgentInterceptors;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.commons.settings.CommonsStoreImpl;
import com.raltalor.purple.android.commons.preferences.ResourcePreferenceStore;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.database.AssetIndexMigration;
import com.raltalor.purple.android.kiosk.purple.database.BaseSchemaMigration;
import com.raltalor.purple.android.kiosk.purple.database.ContentBundleMigration;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.PreviewIssueMigration;
import com.raltalor.purple.android.kiosk.purple.database.PropertyMigration;
import com.raltalor.purple.android.kiosk.purple.database.PubDateLongMigration;
import com.raltalor.purple.android.kiosk.purple.database.RecreateSchemaMigration;
import com.raltalor.purple.android.kiosk.purple.database.SortIndexMigration;
import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;
import com.raltalor.purple.android.kiosk.purple.database.SubscriptionMigration;
import com.raltalor.purple.android.kiosk.purple.database.ThumbnailDisplayDataMigration;
import com.raltalor.purple.android.kiosk.purple.entitlement.AuthTokenInterceptor;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.RetrofitEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.model.DateConverter;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriodConverter;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyleConverter;
import com.raltalor.purple.android.kiosk.purple.service.KioskConfigInterceptor;
import com.raltalor.purple.android.kiosk.purple.service.KioskService;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import dagger.Lazy;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Being abstract and holding only static methods, the class is not instantiated itself; factories
 * call its methods directly.
 */
public abstract class KioskModule {

    private static final Logger LOGGER = LoggerFactory.getLogger(KioskModule.class);

    /**
     * These binding methods return their argument unchanged under an interface type, so the
     * concrete object's own construction decides its lifetime.
     */
    public static KioskContext provideKioskComponent(PurpleKioskContext purpleKioskComponent) {
        return purpleKioskComponent;
    }

    public static KioskManager provideKioskManager(KioskManagerImpl kioskManagerImpl) {
        return kioskManagerImpl;
    }

    public static KioskStore provideKioskContentStore(SqliteContentRepository sqliteContentRepository) {
        return sqliteContentRepository;
    }

    public static KioskSettings provideKioskSettings(KioskService kioskService) {
        return kioskService;
    }

    public static EntitlementManager provideEntitlementManager(RetrofitEntitlementManager retrofitEntitlementManager) {
        return retrofitEntitlementManager;
    }

    /**
     * Each method from here down to provideDisplayConfig forwards to one getter on the context and
     * adds nothing. A null from a getter passes through unchanged, and the callers' checkNotNull
     * turns it into a NullPointerException.
     */
    public static ContentManager provideContentStore(KioskContext kioskContext) {
        return kioskContext.getContentManager();
    }

    public static ByteStore provideAppRouter(KioskContext kioskContext) {
        return kioskContext.getAppRouter();
    }

    public static AppMenuManager provideMenu(KioskContext kioskContext) {
        return kioskContext.getMenuManager();
    }

    public static MetadataManager provideAppSettings(KioskContext kioskContext) {
        return kioskContext.getMetadataManager();
    }

    public static ActionUrlManager provideActionUrlManager(KioskContext kioskContext) {
        return kioskContext.getActionUrlManager();
    }

    public static ItemRepository provideAppUtils(KioskContext kioskContext) {
        return kioskContext.getItemRepository();
    }

    public static SettingsStore provideNavigation(KioskContext kioskContext) {
        return kioskContext.getNavigationManager();
    }

    public static ActionSettings provideToolbar(KioskContext kioskContext) {
        return kioskContext.getActionSettings();
    }

    public static FontLoader provideFeatureFlags(KioskContext kioskContext) {
        return kioskContext.getFontLoader();
    }

    public static MenuContentHost provideSectionRegistry(KioskContext kioskContext) {
        return kioskContext.getMenuContentHost();
    }

    public static AppHelper provideAppConfig(KioskContext kioskContext) {
        return kioskContext.getAppHelper();
    }

    public static KioskListener provideKioskProvider(KioskContext kioskContext) {
        return kioskContext.getKioskListener();
    }

    public static AppConfigProvider provideReleaseConfig(KioskContext kioskContext) {
        return kioskContext.getAppConfigProvider();
    }

    public static DialogSource provideDisplayConfig(KioskContext kioskContext) {
        return kioskContext.getDialogSource();
    }

    /**
     * Opens the Room database file kiosk.db. Room chooses migrations by each one's start and end
     * versions, not by list position, so the order of this list does not decide which runs. No
     * destructive fallback is configured, so an upgrade with no path through these migrations
     * makes Room throw when the database is opened.
     */
    public static KioskDatabase provideDatabase(Application application) {
        return Room.databaseBuilder(application, KioskDatabase.class, "kiosk.db")
                .addMigrations(RecreateSchemaMigration.INSTANCE,
                        ContentBundleMigration.INSTANCE,
                        AssetIndexMigration.INSTANCE,
                        PubDateLongMigration.INSTANCE,
                        SortIndexMigration.INSTANCE,
                        PreviewIssueMigration.INSTANCE,
                        SubscriptionMigration.INSTANCE,
                        PropertyMigration.INSTANCE,
                        ThumbnailDisplayDataMigration.INSTANCE,
                        BaseSchemaMigration.INSTANCE)
                .build();
    }

    public static KioskSynchronizer provideKioskSynchronizer(KioskStore kioskStore, ItemRepository itemRepository) {
        return new LegacyIssueMigrator(kioskStore, itemRepository);
    }

    /**
     * The named class must be visible to the app's class loader, extend BillingServiceStrategy,
     * and have a public no-argument constructor. Otherwise loadClass, asSubclass or getConstructor
     * throws.
     */
    public static BillingServiceStrategy provideBillingStrategy(final Application application) {
        // the billing implementation is configured by class name in the app resources
        final String serviceName = application.getResources().getString(AppResources.string.billing_service);

        try {
            final Class<? extends BillingServiceStrategy> klass =
                    application.getClassLoader().loadClass(serviceName).asSubclass(BillingServiceStrategy.class);
            // A new strategy is created on every call; neither the loaded class nor the instance
            // is cached.
            return klass.getConstructor().newInstance();

        } catch (final Exception e) {
            // Every failure, including a ClassCastException from asSubclass or an exception thrown
            // by the constructor, is logged with the configured name and rethrown as
            // IllegalStateException. Anything that needs billing then fails to inject instead of
            // receiving null.
            LOGGER.warn("Failed to load billing service {}:", serviceName, e);
            throw new IllegalStateException("could not load billing strategy", e);
        }
    }

    public static Serializer provideSerializer(final String datePattern) {
        final RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateConverter(datePattern));
        matcher.bind(SubscriptionPeriod.class, new SubscriptionPeriodConverter());
        matcher.bind(TocStyle.class, new TocStyleConverter());

        return new Persister(new AnnotationStrategy(), matcher);
    }

    /**
     * Uses the same Persister setup with an empty matcher, so Date fields get the library's
     * default handling instead of a kiosk pattern.
     */
    public static Serializer provideDefaultSerializer() {
        final RegistryMatcher matcher = new RegistryMatcher();

        return new Persister(new AnnotationStrategy(), matcher);
    }

    /**
     * Builds the HTTP configuration from KioskConfig's app id, version, release mode and platform,
     * plus the AppHelper, with the Application passed as its context.
     */
    public static HttpConfig provideSessionManager(final Application application, final PurpleKioskContext kioskComponent, final AppHelper appHelper, final KioskConfig settings) {
        final String appId = settings.getAppId();
        final String platform = settings.getPlatform();
        final ReleaseMode mode = settings.getMode();
        return new HttpConfig(application, appId, settings.getAppVersion(), mode, platform, appHelper);
    }

    /**
     * Retrofit requires a base URL whose path ends in a slash, and appending an empty segment
     * guarantees that. For example, /api becomes /api/. If the path already ends in a slash,
     * OkHttp fills the empty last segment instead, so /api/ stays /api/. HttpUrl.get throws
     * IllegalArgumentException for a string that is not a valid http or https URL.
     */
    public static HttpUrl provideBaseUrl(KioskConfig settings) {
        return HttpUrl.get(settings.getBaseUrl())
                .newBuilder().addPathSegment("").build();
    }

    /**
     * Retrofit builds the implementation from the interface's annotations. With validateEagerly
     * set on the builders below, a badly annotated method fails in this call rather than at first
     * use.
     */
    public static SubscriptionAPI provideSubscriptionApi(final Retrofit retrofit) {
        return retrofit.create(SubscriptionAPI.class);
    }

    /**
     * Each call wraps the given HttpConfig in a new HeaderInterceptor.
     */
    public static Interceptor provideHeaderInterceptor(final HttpConfig headerInterceptor) {
        return new HeaderInterceptor(headerInterceptor);
    }

    /**
     * RELEASE mode logs nothing. Every other mode logs request and response lines with their
     * headers but not their bodies.
     */
    public static HttpLoggingInterceptor provideLoggingInterceptor(final KioskConfig settings) {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(settings.getMode() == ReleaseMode.RELEASE ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.HEADERS);
        return interceptor;
    }

    /**
     * Interceptors run in the order they are added: DefaultRequestHandler first, then each
     * supplied interceptor in the set's iteration order, then logging last. Because logging comes
     * last, the log shows each request as changed by all earlier interceptors. The connect, read
     * and write timeouts are each 20000 ms, that is 20 seconds.
     */
    public static OkHttpClient provideOkHttpClient(final Set<Interceptor> headerInterceptor, final HttpLoggingInterceptor loggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DefaultRequestHandler());
        for (final Interceptor clientInterceptor : headerInterceptor) {
            builder.addInterceptor(clientInterceptor);
        }
        builder.addInterceptor(loggingInterceptor);
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Builds a Retrofit for XML endpoints: bodies go through SimpleXML with the given serializer,
     * and calls can return RxJava 2 types.
     */
    public static Retrofit provideXmlRetrofit(final OkHttpClient okHttpClient, final Serializer serializer, final HttpUrl baseUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    /**
     * Uses the same setup as provideXmlRetrofit but converts JSON bodies with Gson.
     */
    public static Retrofit provideGsonRetrofit(final OkHttpClient okHttpClient, final HttpUrl baseUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    public static KioskAPI provideKioskApi(final Retrofit retrofit) {
        return retrofit.create(KioskAPI.class);
    }

    /**
     * The module receives the manager first, but the service constructor takes the context first.
     */
    public static ConnectivityService provideConnectivity(final ConnectivityManager connectivityManager, final Context context) {
        return new AndroidConnectivityService(context, connectivityManager);
    }

    public static EntitlementAPI provideEntitlementApi(final Retrofit retrofit) {
        return retrofit.create(EntitlementAPI.class);
    }

    /**
     * Because the interceptor gets a Lazy handle, the EntitlementManager need not exist while the
     * HTTP stack is being built; it is created on the first get() on that handle.
     */
    public static Interceptor provideEntitlementInterceptor(final Lazy<EntitlementManager> entitlementManagerLazy) {
        return new AuthTokenInterceptor(entitlementManagerLazy);
    }

    public static Interceptor provideUserAgentInterceptor() {
        return UserAgentInterceptors.create("PK Android", "3.10.2");
    }

    /**
     * The chain order is DefaultRequestHandler, then a KioskConfigInterceptor built from the
     * settings, then the supplied set, then logging last. No timeouts are set here, so OkHttp's
     * defaults apply rather than the 20-second values of provideOkHttpClient.
     */
    public static OkHttpClient provideAuthenticatedClient(final Set<Interceptor> interceptors, final HttpLoggingInterceptor loggingInterceptor, final KioskConfig settings) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DefaultRequestHandler());
        builder.addInterceptor(new KioskConfigInterceptor(settings));

        for (final Interceptor clientInterceptor : interceptors) {
            builder.addInterceptor(clientInterceptor);
        }

        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    /**
     * Configured exactly like provideGsonRetrofit, so only the client and base URL passed in
     * distinguish the result.
     */
    public static Retrofit provideGsonRetrofitAlt(final OkHttpClient okHttpClient, final HttpUrl baseUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    public static SearchAPI provideSearchApi(final Retrofit retrofit) {
        return retrofit.create(SearchAPI.class);
    }

    public static AndroidStatusSource provideSettingsStore(final Resources resources, final SharedPreferences sharedPreferences) {
        return new ResourcePreferenceStore(resources, sharedPreferences);
    }

    /**
     * The store is built over the application context together with the preference store from
     * provideSettingsStore.
     */
    public static CommonsStore provideApplicationSettings(final Application application, final AndroidStatusSource settingsStore) {
        final Context applicationContext = application.getApplicationContext();
        return new CommonsStoreImpl(applicationContext, settingsStore);
    }

    /**
     * Creates a new bus named KioskEventBus on every call, so components share events only when
     * they hold the same instance.
     */
    public static de.psdev.asyncotto.EventBus provideEventBus() {
        return new de.psdev.asyncotto.EventBus("KioskEventBus");
    }

    /**
     * Returns a pattern in the form provideSerializer's datePattern expects: a date, a literal T,
     * the time to seconds, and a zone field.
     */
    public static String provideDatePattern() {
        return "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    }
}
