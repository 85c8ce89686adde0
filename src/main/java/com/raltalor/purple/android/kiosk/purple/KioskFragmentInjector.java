/*
 * Holds one javax.inject Provider for each dependency of a BasePurpleKioskFragment and offers
 * static setters, each writing one already obtained instance straight into one field of a given
 * fragment. The constructor only stores the providers and never calls get(), so nothing is created
 * at construction. The setters share no state, touch only their own field and can run in any
 * order. Calling one again overwrites the earlier value; a null value is stored as is, while a
 * null fragment throws NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import javax.inject.Provider;

public final class KioskFragmentInjector {

    /**
     * Kept as Providers, so an instance is only obtained when get() is called, not when the
     * injector is built.
     */
    private final Provider<KioskManagerImpl> kioskProvider;
    private final Provider<KioskSettings> kioskSettingsProvider;

    private final Provider<SettingsStore> appProvider;
    private final Provider<ConnectivityService> connectivityProvider;
    private final Provider<AndroidStatusSource> preferencesProvider;
    private final Provider<ByteStore> appSettingsProvider;
    private final Provider<AppMenuManager> menuProvider;
    private final Provider<ActionUrlManager> actionUrlProvider;
    /**
     * Supplies KioskPurchasesManager, the type that setEventBus writes into the fragment's
     * kioskManager field.
     */
    private final Provider<KioskPurchasesManager> eventBusProvider;
    private final Provider<KioskConfig> kioskConfigProvider;
    private final Provider<EntitlementManager> entitlementProvider;
    /**
     * Supplies MetadataManager, the type that setAppEvents writes into the fragment's
     * downloadManager field.
     */
    private final Provider<MetadataManager> appEventsProvider;

    /**
     * Each parameter has a distinct Provider type, so misordered arguments fail to compile instead
     * of being silently swapped.
     */
    public KioskFragmentInjector(final Provider<KioskManagerImpl> kioskProvider,
            final Provider<KioskSettings> kioskSettingsProvider,
            final Provider<SettingsStore> appProvider,
            final Provider<ConnectivityService> connectivityProvider,
            final Provider<AndroidStatusSource> preferencesProvider,
            final Provider<ByteStore> appSettingsProvider,
            final Provider<AppMenuManager> menuProvider,
            final Provider<ActionUrlManager> actionUrlProvider,
            final Provider<KioskPurchasesManager> eventBusProvider,
            final Provider<KioskConfig> kioskConfigProvider,
            final Provider<EntitlementManager> entitlementProvider,
            final Provider<MetadataManager> appEventsProvider) {
        this.kioskProvider = kioskProvider;
        this.kioskSettingsProvider = kioskSettingsProvider;
        this.appProvider = appProvider;

        this.connectivityProvider = connectivityProvider;
        this.preferencesProvider = preferencesProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.menuProvider = menuProvider;
        this.actionUrlProvider = actionUrlProvider;
        this.eventBusProvider = eventBusProvider;
        this.kioskConfigProvider = kioskConfigProvider;

        this.entitlementProvider = entitlementProvider;
        this.appEventsProvider = appEventsProvider;
    }

    /**
     * Fragment fields are written directly, so they must stay visible to this package; the setter
     * returns nothing and checks nothing.
     */
    public static void setKiosk(final BasePurpleKioskFragment fragment, final KioskManagerImpl kiosk) {
        fragment.kioskController = kiosk;
    }

    public static void setKioskSettings(final BasePurpleKioskFragment fragment, final KioskSettings kioskSettings) {
        fragment.kioskSettings = kioskSettings;
    }

    public static void setApp(final BasePurpleKioskFragment fragment, final SettingsStore appPreferences) {
        fragment.appPreferences = appPreferences;
    }

    public static void setConnectivity(final BasePurpleKioskFragment fragment, final ConnectivityService connectivityListener) {
        fragment.connectivityListener = connectivityListener;
    }

    /**
     * The AndroidStatusSource goes into the field named taskRunner.
     */
    public static void setStatusSource(final BasePurpleKioskFragment fragment, final AndroidStatusSource taskRunner) {
        fragment.taskRunner = taskRunner;
    }

    /**
     * The ByteStore goes into the field named navigator.
     */
    public static void setAppSettings(final BasePurpleKioskFragment fragment, final ByteStore navigator) {
        fragment.navigator = navigator;
    }

    public static void setMenu(final BasePurpleKioskFragment fragment, final AppMenuManager menuHelper) {
        fragment.menuHelper = menuHelper;
    }

    public static void setActionUrl(final BasePurpleKioskFragment fragment, final ActionUrlManager actionUrlManager) {
        fragment.actionUrlManager = actionUrlManager;
    }

    public static void setEventBus(final BasePurpleKioskFragment fragment, final KioskPurchasesManager eventBus) {
        fragment.kioskManager = eventBus;
    }

    /**
     * The KioskConfig goes into the field named kioskSyncHelper.
     */
    public static void setKioskConfig(final BasePurpleKioskFragment fragment, final KioskConfig config) {
        fragment.kioskSyncHelper = config;
    }

    public static void setEntitlement(final BasePurpleKioskFragment fragment, final EntitlementManager entitlementManager) {
        fragment.entitlementManager = entitlementManager;
    }

    public static void setAppEvents(final BasePurpleKioskFragment fragment, final MetadataManager appEvents) {
        fragment.downloadManager = appEvents;
    }
}
