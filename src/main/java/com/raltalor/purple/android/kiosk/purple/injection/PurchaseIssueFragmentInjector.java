/*
 * Static helpers that write a KioskManagerImpl, a KioskStore and a KioskContext directly into
 * fields of a PurchaseIssueFragment, one field per method. The constructor stores five providers
 * that these helpers do not read, so callers pass values that are already resolved.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import javax.inject.Provider;

public final class PurchaseIssueFragmentInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<KioskManagerImpl> kioskManagerProvider;

    private final Provider<KioskStore> kioskStoreProvider;

    private final Provider<KioskContext> kioskContextProvider;

    public PurchaseIssueFragmentInjector(
        Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
        Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
        Provider<KioskManagerImpl> kioskManagerProvider, Provider<KioskStore> kioskStoreProvider, Provider<KioskContext> kioskContextProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.kioskStoreProvider = kioskStoreProvider;
        this.kioskContextProvider = kioskContextProvider;
    }

    /**
     * The KioskManagerImpl goes into purchaseController and the KioskContext goes into
     * kioskManager. The field names do not follow the types, so check the type when wiring these.
     */
    public static void injectPurchaseController(PurchaseIssueFragment instance, KioskManagerImpl purchaseController) {
        instance.purchaseController = purchaseController;
    }

    public static void injectPurchaseRepository(PurchaseIssueFragment instance, KioskStore purchaseRepository) {
        instance.purchaseRepository = purchaseRepository;
    }

    public static void injectKioskManager(PurchaseIssueFragment instance, KioskContext kioskManager) {
        instance.kioskManager = kioskManager;
    }
}
