/*
 * Sets the dependencies of a CodesFragment by assigning its fields directly, one static method per
 * field, and also holds providers for the same service types plus an event bus and a view-model
 * factory. Each static method writes a single field. Calling one again overwrites the value set
 * earlier.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions.injection;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import javax.inject.Provider;

public final class SubscriptionsInjector {

    /**
     * Providers are stored in the constructor. None of the static inject methods reads them.
     */
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<ViewModelProvider.Factory> viewModelFactory;
    private final Provider<KioskManagerImpl> kioskManager;
    private final Provider<KioskConfig> config;
    private final Provider<KioskPurchasesManager> kioskPurchasesManager;
    private final Provider<ConnectivityService> connectivityService;

    public SubscriptionsInjector(Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ViewModelProvider.Factory> viewModelFactory, Provider<KioskManagerImpl> kioskManager, Provider<KioskConfig> config, Provider<KioskPurchasesManager> kioskPurchasesManager, Provider<ConnectivityService> connectivityService) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.kioskManager = kioskManager;
        this.config = config;
        this.kioskPurchasesManager = kioskPurchasesManager;
        this.connectivityService = connectivityService;
    }

    /**
     * Direct field assignment requires the CodesFragment field to be accessible from this package,
     * so it cannot be private.
     */
    public static void injectStore(CodesFragment codesFragment, KioskManagerImpl store) {
        codesFragment.store = store;
    }

    /**
     * The KioskConfig argument is stored in the fragment field named subscriptionsHelper.
     */
    public static void injectSubscriptionsHelper(CodesFragment codesFragment, KioskConfig subscriptionsHelper) {
        codesFragment.subscriptionsHelper = subscriptionsHelper;
    }

    public static void injectSubscriptionsManager(CodesFragment codesFragment, KioskPurchasesManager subscriptionsManager) {
        codesFragment.subscriptionsManager = subscriptionsManager;
    }

    public static void injectConnectivityMonitor(CodesFragment codesFragment, ConnectivityService connectivityMonitor) {
        codesFragment.connectivityMonitor = connectivityMonitor;
    }
}
