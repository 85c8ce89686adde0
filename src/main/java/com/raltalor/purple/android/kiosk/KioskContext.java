/*
 * The host app fills in one javax.inject.Provider per service, then runs configure, prepare and
 * initialize. prepare can throw ServiceException, and initialize reports its outcome through an
 * InitializationListener. After that, the getters return the kiosk's own managers (KioskManager,
 * KioskPurchasesManager, KioskSettings) next to the app services the providers supplied.
 * showFragment, openContent and openIssue act as navigation for the kiosk screens.
 */
package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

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
import com.raltalor.purple.android.app.error.ServiceException;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

/**
 * The kiosk as the app sees it: the app hands in its services as providers, then prepares and
 * initializes the kiosk, and reads the kiosk's services back.
 */
public interface KioskContext {

    /**
     * Passed to initialize so the caller learns either that the kiosk came up or which exception
     * stopped it.
     */
    interface InitializationListener {

        void onInitialized();

        void onInitializationFailed(Exception error);
    }

    /**
     * The Activity class the kiosk should use as its host, given as a class rather than an
     * instance.
     */
    void setKioskActivityClass(Class<? extends Activity> kioskActivityClass);

    /**
     * Each setter takes a Provider rather than the service itself, so the service is obtained
     * through get() rather than handed over directly.
     */
    void setContentManagerProvider(Provider<ContentManager> provider);

    void setKioskListenerProvider(Provider<KioskListener> provider);

    void setByteStoreProvider(Provider<ByteStore> provider);

    void setActionUrlManagerProvider(Provider<ActionUrlManager> provider);

    void setSettingsStoreProvider(Provider<SettingsStore> provider);

    void setItemRepositoryProvider(Provider<ItemRepository> provider);

    void setFontLoaderProvider(Provider<FontLoader> provider);

    void setAppHelperProvider(Provider<AppHelper> provider);

    void setAppSingletonProvider(Provider<AppSingleton> provider);

    void setMetadataManagerProvider(Provider<MetadataManager> provider);

    void setPushManagerProvider(Provider<PushManager> provider);

    void setAppMenuManagerProvider(Provider<AppMenuManager> provider);

    void setActionSettingsProvider(Provider<ActionSettings> provider);

    void setMenuContentHostProvider(Provider<MenuContentHost> provider);

    void setConnectivityServiceProvider(Provider<ConnectivityService> provider);

    void setAppConfigProviderProvider(Provider<AppConfigProvider> provider);

    void setDialogSourceProvider(Provider<DialogSource> provider);

    /**
     * Called once all providers are set.
     */
    void configure();

    /**
     * Declares ServiceException, so callers must handle a failed preparation before going on to
     * initialize.
     */
    void prepare() throws ServiceException;

    void initialize(InitializationListener listener);

    /**
     * The kiosk's own managers; the getters from getKioskListener on return the app services that
     * came in through the providers.
     */
    KioskManager getKioskManager();

    KioskPurchasesManager getKioskPurchasesManager();

    /**
     * Hands an activity result (a billing flow's) to the purchases manager.
     */
    void onActivityResult(int requestCode, int resultCode, android.content.Intent data);

    KioskSettings getKioskSettings();

    KioskListener getKioskListener();

    ContentManager getContentManager();

    ActionUrlManager getActionUrlManager();

    ConnectivityService getConnectivityService();

    DialogSource getDialogSource();

    MenuContentHost getMenuContentHost();

    AppMenuManager getMenuManager();

    ActionSettings getActionSettings();

    /**
     * The names differ from the return types: getAppRouter returns the ByteStore and
     * getNavigationManager returns the SettingsStore.
     */
    ByteStore getAppRouter();

    SettingsStore getNavigationManager();

    ItemRepository getItemRepository();

    FontLoader getFontLoader();

    AppHelper getAppHelper();

    MetadataManager getMetadataManager();

    AppConfigProvider getAppConfigProvider();

    void showFragment(Fragment fragment);

    /** Opens the content in the reader from the current activity. */
    void openContent(String contentId, int contentVersion, Bundle extras);

    /** Opens the issue in the reader under its name (alias) from the current activity. */
    void openIssue(String issueId, int contentVersion, String contentName, Bundle extras);

    /** Number of the app's activities alive now. */
    int getActivityCount();

    /**
     * Gives screens the registry where they set their KioskHandler.
     */
    KioskHandlerRegistry getHandlerRegistry();
}
