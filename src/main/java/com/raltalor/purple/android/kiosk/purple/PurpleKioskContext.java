/*
 * Serves as the kiosk's entry point for the app. It collects the app's service providers, builds
 * the kiosk's configuration, storage, HTTP stack and entitlement, purchase and settings services,
 * and then exposes them through getters. The calls must come in order: the setters, then
 * configure, prepare and initialize, since each step reads fields the one before filled. Until
 * then the getters return null or fail. An ActivityTracker registered at construction keeps the
 * count of live activities and the current one, which is the activity openContent launches from.
 * It also answers offline-storage questions by looking up kiosk items by id.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.OfflineStorage;
import io.reactivex.Observable;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.error.ServiceException;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.ContentOpener;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHandlerRegistry;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.db.KioskStore;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.SqliteContentRepository;
import com.raltalor.purple.android.kiosk.purple.entitlement.RetrofitEntitlementManager;
import com.raltalor.purple.android.kiosk.purple.injection.PurplePurchaseModule;
import com.raltalor.purple.android.kiosk.purple.injection.SubscriptionChecker;
import com.raltalor.purple.android.kiosk.purple.service.KioskService;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The purple kiosk. The app hands in its services (setters, then configure); prepare builds the
 * kiosk's own services from KioskModule, and initialize starts the kiosk manager.
 */
public class PurpleKioskContext implements KioskContext, HasPurpleKioskContextComponent, OfflineStorage {

    private final Application application;
    /**
     * Package-private, so it is visible to the rest of this package; prepare hands it to the
     * CategoriesManager.
     */
    final ErrorReporter errorReporter = new ErrorReporter();
    private Class<? extends Activity> kioskActivityClass;
    private Provider<ContentManager> contentManagerProvider;
    private Provider<KioskListener> kioskListenerProvider;
    private Provider<ByteStore> byteStoreProvider;
    private Provider<ActionUrlManager> actionUrlManagerProvider;
    private Provider<SettingsStore> settingsStoreProvider;
    private Provider<ItemRepository> itemRepositoryProvider;
    private Provider<FontLoader> fontLoaderProvider;
    private Provider<AppHelper> appHelperProvider;
    private Provider<AppSingleton> appSingletonProvider;
    private Provider<MetadataManager> metadataManagerProvider;
    private Provider<PushManager> pushManagerProvider;
    private Provider<AppMenuManager> appMenuManagerProvider;
    private Provider<ActionSettings> actionSettingsProvider;
    private Provider<MenuContentHost> menuContentHostProvider;
    private Provider<ConnectivityService> connectivityServiceProvider;
    private Provider<AppConfigProvider> appConfigProviderProvider;
    private Provider<DialogSource> dialogSourceProvider;

    /**
     * The fields from here to searchApi stay null until configure or prepare assigns them; they
     * are package-private, so classes in this package read them directly.
     */
    KioskConfig kioskConfiguration;
    EntitlementManager entitlementManager;
    KioskSettings kioskSettings;
    KioskPurchasesManager stateHolder;
    KioskManagerImpl kioskRegistry;
    /**
     * Wraps the one preferences object made in configure, so every get returns that same instance.
     */
    Provider<AndroidStatusSource> commonsSettings;
    /**
     * Created at construction and handed this context; the services it can reach through that
     * context exist only after prepare.
     */
    KioskFragmentFactory kioskOptions = new PurpleKioskFragmentFactory(this);
    CommonsStore commonsStore;
    KioskStore repository;
    HttpConfig httpConfig;
    SearchAPI searchApi;
    /**
     * Created once per context and returned by getPurpleKioskContextComponent.
     */
    private final PurpleKioskContextComponent component = new DaggerPurpleKioskContextComponent(this);

    /**
     * Set on create and resume by ActivityTracker; it is null after the current activity is
     * destroyed, until another is created or resumed.
     */
    private Activity currentActivity;
    /**
     * Activities created minus activities destroyed, across the whole application and not only the
     * kiosk.
     */
    private int activityCount;
    /**
     * Holds the handler from the latest registration through getHandlerRegistry; each registration
     * replaces the previous one.
     */
    private KioskHandlerRegistry.KioskHandler handler;

    public PurpleKioskContext(Application application) {
        this.application = application;
        // Registering here, before configure, lets the tracker see every activity created from now
        // on.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * showFragment builds its intent from this class, so it must be set before a fragment is
     * shown.
     */
    @Override
    public void setKioskActivityClass(Class<? extends Activity> kioskActivityClass) {
        this.kioskActivityClass = kioskActivityClass;
    }

    @Override
    public void setContentManagerProvider(Provider<ContentManager> provider) {
        contentManagerProvider = provider;
    }

    @Override
    public void setKioskListenerProvider(Provider<KioskListener> provider) {
        kioskListenerProvider = provider;
    }

    @Override
    public void setByteStoreProvider(Provider<ByteStore> provider) {
        byteStoreProvider = provider;
    }

    @Override
    public void setActionUrlManagerProvider(Provider<ActionUrlManager> provider) {
        actionUrlManagerProvider = provider;
    }

    @Override
    public void setSettingsStoreProvider(Provider<SettingsStore> provider) {
        settingsStoreProvider = provider;
    }

    @Override
    public void setItemRepositoryProvider(Provider<ItemRepository> provider) {
        itemRepositoryProvider = provider;
    }

    @Override
    public void setFontLoaderProvider(Provider<FontLoader> provider) {
        fontLoaderProvider = provider;
    }

    @Override
    public void setAppHelperProvider(Provider<AppHelper> provider) {
        appHelperProvider = provider;
    }

    @Override
    public void setAppSingletonProvider(Provider<AppSingleton> provider) {
        appSingletonProvider = provider;
    }

    @Override
    public void setMetadataManagerProvider(Provider<MetadataManager> provider) {
        metadataManagerProvider = provider;
    }

    @Override
    public void setPushManagerProvider(Provider<PushManager> provider) {
        pushManagerProvider = provider;
    }

    @Override
    public void setAppMenuManagerProvider(Provider<AppMenuManager> provider) {
        appMenuManagerProvider = provider;
    }

    @Override
    public void setActionSettingsProvider(Provider<ActionSettings> provider) {
        actionSettingsProvider = provider;
    }

    @Override
    public void setMenuContentHostProvider(Provider<MenuContentHost> provider) {
        menuContentHostProvider = provider;
    }

    @Override
    public void setConnectivityServiceProvider(Provider<ConnectivityService> provider) {
        connectivityServiceProvider = provider;
    }

    @Override
    public void setAppConfigProviderProvider(Provider<AppConfigProvider> provider) {
        appConfigProviderProvider = provider;
    }

    @Override
    public void setDialogSourceProvider(Provider<DialogSource> provider) {
        dialogSourceProvider = provider;
    }

    /**
     * Reads the kiosk configuration and preferences; the services that talk to the server are
     * built in prepare.
     */
    @Override
    public void configure() {
        // Reads the app config provider here, so setAppConfigProviderProvider must be called
        // before configure.
        kioskConfiguration = new KioskConfig(application, appConfigProviderProvider.get());
        // One preferences object is built here and shared by commonsSettings and commonsStore.
        AndroidStatusSource preferences = KioskModule.provideSettingsStore(application.getResources(),
                PreferenceManager.getDefaultSharedPreferences(application));
        // A lambda over the same object, so each get returns it instead of building new
        // preferences.
        commonsSettings = () -> preferences;
        commonsStore = KioskModule.provideApplicationSettings(application, preferences);
    }

    @Override
    public void prepare() throws ServiceException {
        // The splash asks for the permission named by the code, then starts again.
        if (kioskConfiguration.isExternalStorageEnabled() && ContextCompat.checkSelfPermission(application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing has been built yet when this throws, so a later call to prepare starts from
            // scratch. The exception carries the permission name and the rationale text.
            throw new ServiceException(Manifest.permission.WRITE_EXTERNAL_STORAGE, application.getString(R.string.permission_rationale_storage));
        }
        // Needs configure to have run first; before that commonsSettings is null.
        AndroidStatusSource preferences = commonsSettings.get();
        ConnectivityService connectivity = connectivityServiceProvider.get();
        // Opens the kiosk database through KioskModule and wraps the SQLite repository as the
        // kiosk store.
        repository = KioskModule.provideKioskContentStore(new SqliteContentRepository(KioskModule.provideDatabase(application)));
        HttpUrl baseUrl = KioskModule.provideBaseUrl(kioskConfiguration);
        httpConfig = KioskModule.provideSessionManager(application, this, appHelperProvider.get(), kioskConfiguration);
        // A LinkedHashSet keeps the header, entitlement and user-agent interceptors in the order
        // they are added.
        Set<Interceptor> interceptors = new LinkedHashSet<>();
        interceptors.add(KioskModule.provideHeaderInterceptor(
                httpConfig));
        // The supplier reads entitlementManager when a request runs, because the field is only
        // assigned further down, after the client that carries this interceptor exists.
        interceptors.add(KioskModule.provideEntitlementInterceptor(() -> entitlementManager));
        interceptors.add(KioskModule.provideUserAgentInterceptor());
        OkHttpClient client = KioskModule.provideOkHttpClient(interceptors, KioskModule.provideLoggingInterceptor(kioskConfiguration));
        // One client serves both the Gson and the XML Retrofit instances, so both share the same
        // interceptors and base URL.
        Retrofit gsonRetrofit = KioskModule.provideGsonRetrofit(client, baseUrl);
        searchApi = KioskModule.provideSearchApi(gsonRetrofit);
        Retrofit xmlRetrofit = KioskModule.provideXmlRetrofit(client,
                KioskModule.provideSerializer(KioskModule.provideDatePattern()), baseUrl);
        // Built on the Gson Retrofit. It fetches the kiosk listener, menu host and metadata
        // manager now, so those providers must be set before prepare.
        entitlementManager = KioskModule.provideEntitlementManager(new RetrofitEntitlementManager(kioskConfiguration,
                preferences, gsonRetrofit, KioskModule.provideEntitlementApi(gsonRetrofit), getKioskListener(),
                menuContentHostProvider.get(), metadataManagerProvider.get()));
        // The same billing strategy feeds the purchases manager, its subscription checker and the
        // issue content URL builder.
        BillingServiceStrategy billing = KioskModule.provideBillingStrategy(application);
        // Needs entitlementManager from the step above. The result is stored as stateHolder and
        // returned by getKioskPurchasesManager.
        stateHolder = new PurplePurchaseModule().provideKioskPurchasesManager(application, kioskConfiguration, billing,
                new SubscriptionChecker(billing, commonsStore, connectivity, KioskModule.provideSubscriptionApi(gsonRetrofit)),
                preferences, entitlementManager, KioskModule.provideEventBus(), getKioskListener());
        // The issue content URL builder takes the purchases manager, HTTP config, billing strategy
        // and entitlement manager, so this step must follow all of them.
        kioskSettings = KioskModule.provideKioskSettings(new KioskService(contentManagerProvider.get(), preferences,
                new PurpleIssueContentUrlBuilderModule().provideIssueContentUrlBuilder(stateHolder,
                        httpConfig, billing, entitlementManager)));
        // Built last because it takes almost every service made above, plus the store, fragment
        // factory and categories manager. getKioskManager returns it and initialize starts it.
        kioskRegistry = new KioskManagerImpl(application, this, appMenuManagerProvider.get(), kioskSettings, connectivity,
                byteStoreProvider.get(), KioskModule.provideKioskApi(xmlRetrofit),
                KioskModule.provideKioskSynchronizer(repository, itemRepositoryProvider.get()), stateHolder, preferences,
                kioskConfiguration, entitlementManager, actionUrlManagerProvider.get(), itemRepositoryProvider.get(),
                kioskOptions, repository,
                new CategoriesManager(fontLoaderProvider.get(), KioskModule.provideDefaultSerializer(), errorReporter),
                dialogSourceProvider.get());
    }

    /**
     * The kiosk manager loads the stored kiosk and syncs it when it is stale; the app goes on at
     * once.
     */
    @Override
    public void initialize(InitializationListener listener) {
        // Content opens only once the kiosk answers that it is on the device.
        appSingletonProvider.get().setDelegate(this);
        // Needs prepare to have run, since kioskRegistry is null before that; onInitialized
        // follows without waiting for any load or sync.
        kioskRegistry.startObserving();
        listener.onInitialized();
    }

    /**
     * Emits one value. It is false when no item has the id, because the empty lookup falls back
     * through toSingle(false). It is true for a channel item, and otherwise it reports whether the
     * item's content is downloaded. For example, an issue that is found but not downloaded gives
     * false.
     */
    @Override
    public Observable<Boolean> isAvailable(String id) {
        // Channel articles are downloaded by the reader itself.
        return kioskRegistry.findKioskItemById(id).map(item -> KioskUtils.isChannelItem(item) || kioskSettings.isDownloaded(item)).toSingle(false).toObservable();
    }

    /** Content without access is removed from the device. */
    @Override
    public void remove(String id) {
        // The subscription is not kept and onErrorComplete swallows any failure. An unknown id
        // completes without deleting anything.
        kioskRegistry.findKioskItemById(id).flatMapCompletable(kioskSettings::deleteContent).onErrorComplete().subscribe();
    }

    public KioskFragmentFactory getKioskFragmentFactory() {
        return kioskOptions;
    }

    /**
     * Null until configure has run.
     */
    public KioskConfig getKioskConfig() {
        return kioskConfiguration;
    }

    @Override
    public PurpleKioskContextComponent getPurpleKioskContextComponent() {
        return component;
    }

    /**
     * Null until prepare has run.
     */
    @Override
    public KioskManager getKioskManager() {
        return kioskRegistry;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Passes every activity result on to billing; the purchases manager is null before
        // prepare.
        getKioskPurchasesManager().onBillingActivityResult(requestCode, resultCode, data);
    }

    @Override
    public KioskPurchasesManager getKioskPurchasesManager() {
        return stateHolder;
    }

    @Override
    public KioskSettings getKioskSettings() {
        return kioskSettings;
    }

    /**
     * This getter and those below ask the app's provider on each call, so they fail if that
     * provider was never set.
     */
    @Override
    public KioskListener getKioskListener() {
        return kioskListenerProvider.get();
    }

    @Override
    public ContentManager getContentManager() {
        return contentManagerProvider.get();
    }

    @Override
    public ActionUrlManager getActionUrlManager() {
        return actionUrlManagerProvider.get();
    }

    @Override
    public ConnectivityService getConnectivityService() {
        return connectivityServiceProvider.get();
    }

    @Override
    public DialogSource getDialogSource() {
        return dialogSourceProvider.get();
    }

    @Override
    public MenuContentHost getMenuContentHost() {
        return menuContentHostProvider.get();
    }

    @Override
    public AppMenuManager getMenuManager() {
        return appMenuManagerProvider.get();
    }

    @Override
    public ActionSettings getActionSettings() {
        return actionSettingsProvider.get();
    }

    @Override
    public ByteStore getAppRouter() {
        return byteStoreProvider.get();
    }

    @Override
    public SettingsStore getNavigationManager() {
        return settingsStoreProvider.get();
    }

    @Override
    public ItemRepository getItemRepository() {
        return itemRepositoryProvider.get();
    }

    @Override
    public FontLoader getFontLoader() {
        return fontLoaderProvider.get();
    }

    @Override
    public AppHelper getAppHelper() {
        return appHelperProvider.get();
    }

    @Override
    public MetadataManager getMetadataManager() {
        return metadataManagerProvider.get();
    }

    @Override
    public AppConfigProvider getAppConfigProvider() {
        return appConfigProviderProvider.get();
    }

    /**
     * The kiosk activity shows the fragment named in its intent, as for a deep link.
     */
    @Override
    public void showFragment(Fragment fragment) {
        // Only the fragment's class name and arguments travel as extras, not the fragment object.
        // NEW_TASK is needed because the start comes from the application context. CLEAR_TOP with
        // SINGLE_TOP delivers the intent to a kiosk activity already on top instead of creating
        // another one.
        Intent intent = new Intent(application, kioskActivityClass)
                .putExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME", fragment.getClass().getName())
                .putExtra("EXTRA_TARGET_FRAGMENT_ARGS", fragment.getArguments())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        application.startActivity(intent);
    }

    @Override
    public void openContent(String contentId, int contentVersion, Bundle extras) {
        // Does nothing unless the application implements ContentOpener. It passes the tracked
        // activity, which may be null when none is current.
        if (application instanceof ContentOpener) {
            ((ContentOpener) application).openContent(currentActivity, contentId, contentVersion, null, extras, null);
        }
    }

    @Override
    public void openIssue(String issueId, int contentVersion, String contentName, Bundle extras) {
        // Works like openContent but also passes the content name on to the opener.
        if (application instanceof ContentOpener) {
            ((ContentOpener) application).openContent(currentActivity, issueId, contentVersion, contentName, extras, null);
        }
    }

    @Override
    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public KioskHandlerRegistry getHandlerRegistry() {
        // Every registry returned writes into the same field, so the latest registration wins.
        return handler -> this.handler = handler;
    }

    /**
     * Sees only activities created after the constructor registered it.
     */
    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { activityCount++; currentActivity = activity; }
        @Override public void onActivityStarted(Activity activity) { }
        /**
         * Resuming also makes an activity current, so going back to an older activity makes it
         * current again.
         */
        @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) {
            activityCount--;
            // Clears the reference only when the destroyed activity is the current one, so
            // destroying a background activity leaves the current one in place.
            if (currentActivity == activity) currentActivity = null;
        }
    }
}
