/*
 * Builds a KioskFragmentViewModel from five injected providers and implements Dagger's raw Factory
 * interface. Every createViewModel or get call invokes get on all five providers and constructs a
 * new view model. The static create method is only a shortcut for the constructor.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskFragmentViewModel_Factory implements Factory {

    private final Provider<KioskManagerImpl> viewModelProvider;

    private final Provider<KioskSettings> kioskStoreProvider;

    private final Provider<KioskPurchasesManager> kioskSettingsProvider;

    private final Provider<KioskConfig> kioskConfigProvider;

    private final Provider<AndroidStatusSource> dataStoreProvider;

    public KioskFragmentViewModel_Factory(Provider<KioskManagerImpl> viewModelProvider, Provider<KioskSettings> kioskStoreProvider, Provider<KioskPurchasesManager> kioskSettingsProvider, Provider<KioskConfig> kioskConfigProvider, Provider<AndroidStatusSource> dataStoreProvider) {
        this.viewModelProvider = viewModelProvider;
        this.kioskStoreProvider = kioskStoreProvider;
        this.kioskSettingsProvider = kioskSettingsProvider;
        this.kioskConfigProvider = kioskConfigProvider;
        this.dataStoreProvider = dataStoreProvider;
    }

    public KioskFragmentViewModel createViewModel() {
        // Arguments are passed positionally in the order KioskManagerImpl, KioskSettings,
        // KioskPurchasesManager, KioskConfig, AndroidStatusSource. The field named
        // kioskStoreProvider therefore feeds the KioskSettings slot, and kioskSettingsProvider
        // feeds the KioskPurchasesManager slot.
        return new KioskFragmentViewModel(viewModelProvider.get(), kioskStoreProvider.get(), kioskSettingsProvider.get(), kioskConfigProvider.get(), dataStoreProvider.get());
    }

    /**
     * Returns the same object as createViewModel, typed as Object because the Factory interface is
     * used raw.
     */
    @Override
    public Object get() {
        return createViewModel();
    }

    public static KioskFragmentViewModel_Factory create(Provider<KioskManagerImpl> viewModelProvider, Provider<KioskSettings> kioskStoreProvider, Provider<KioskPurchasesManager> kioskSettingsProvider, Provider<KioskConfig> kioskConfigProvider, Provider<AndroidStatusSource> dataStoreProvider) {
        return new KioskFragmentViewModel_Factory(viewModelProvider, kioskStoreProvider, kioskSettingsProvider, kioskConfigProvider, dataStoreProvider);
    }
}
