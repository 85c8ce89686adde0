/*
 * Dagger factory that builds an HtmlEntitlementLoginFragmentViewModel from five providers. Each
 * call to get or createViewModel asks every provider for a value and constructs a new view model,
 * so calls share no instance unless a provider itself returns the same object. get returns Object
 * because the class implements the raw Factory type.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HtmlEntitlementLoginFragmentViewModel_Factory implements Factory {
    private final Provider<KioskConfig> kioskProvider;

    private final Provider<FontLoader> appProvider;

    private final Provider<MetadataManager> analyticsProvider;

    private final Provider<KioskManagerImpl> sessionProvider;

    private final Provider<LoginMode> loginModeProvider;

    @Override
    public Object get() {
        return createViewModel();
    }

    public HtmlEntitlementLoginFragmentViewModel_Factory(Provider<KioskConfig> kioskProvider,
        Provider<FontLoader> appProvider, Provider<MetadataManager> analyticsProvider, Provider<KioskManagerImpl> sessionProvider,
        Provider<LoginMode> loginModeProvider) {
        this.kioskProvider = kioskProvider;
        this.appProvider = appProvider;
        this.analyticsProvider = analyticsProvider;
        this.sessionProvider = sessionProvider;
        this.loginModeProvider = loginModeProvider;
    }

    public HtmlEntitlementLoginFragmentViewModel createViewModel() {
        // The argument order must match the parameter order of the view model constructor.
        return new HtmlEntitlementLoginFragmentViewModel(kioskProvider.get(), appProvider.get(), analyticsProvider.get(), sessionProvider.get(), loginModeProvider.get());
    }

    /**
     * Static equivalent of the constructor; it keeps the providers and resolves nothing until get
     * is called.
     */
    public static HtmlEntitlementLoginFragmentViewModel_Factory create(Provider<KioskConfig> kioskProvider,
        Provider<FontLoader> appProvider, Provider<MetadataManager> analyticsProvider, Provider<KioskManagerImpl> sessionProvider,
        Provider<LoginMode> loginModeProvider) {
        return new HtmlEntitlementLoginFragmentViewModel_Factory(kioskProvider, appProvider, analyticsProvider, sessionProvider, loginModeProvider);
    }
}
