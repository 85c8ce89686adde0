/*
 * Assigns dependencies into a HtmlEntitlementLoginFragment, with one static method per field that
 * writes the given value straight into that fragment field. The constructor only stores seven
 * providers, and none of the static methods reads them, so callers pass the resolved value
 * themselves. Because the methods write fields directly, those fields must stay visible to this
 * package.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class EntitlementActivityInjector {
    /**
     * Provides an asyncotto EventBus.
     */
    private final Provider<de.psdev.asyncotto.EventBus> authProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<ActionUrlManager> actionUrlProvider;

    /**
     * Provides a MetadataManager, the same type that injectEventTracker writes into the fragment.
     */
    private final Provider<MetadataManager> eventTrackerProvider;

    private final Provider<AppMenuManager> menuProvider;

    private final Provider<KioskContext> kioskProvider;

    private final Provider<ConnectivityService> connectivityProvider;

    public EntitlementActivityInjector(
        Provider<de.psdev.asyncotto.EventBus> authProvider,
        Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
        Provider<ActionUrlManager> actionUrlProvider,
        Provider<MetadataManager> eventTrackerProvider,
        Provider<AppMenuManager> menuProvider, Provider<KioskContext> kioskProvider,
        Provider<ConnectivityService> connectivityProvider) {
        this.authProvider = authProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.actionUrlProvider = actionUrlProvider;
        this.eventTrackerProvider = eventTrackerProvider;
        this.menuProvider = menuProvider;
        this.kioskProvider = kioskProvider;
        this.connectivityProvider = connectivityProvider;
    }

    public static void injectActionUrlManager(HtmlEntitlementLoginFragment instance,
        ActionUrlManager actionUrlManager) {
        instance.mActionUrlManager = actionUrlManager;
    }

    /**
     * Writes the MetadataManager into mMetadataManager; the parameter and the field have different
     * names but receive the same object.
     */
    public static void injectEventTracker(HtmlEntitlementLoginFragment instance,
        MetadataManager eventTracker) {
        instance.mMetadataManager = eventTracker;
    }

    public static void injectMenu(HtmlEntitlementLoginFragment instance, AppMenuManager menu) {
        instance.appMenuManager = menu;
    }

    public static void injectKiosk(HtmlEntitlementLoginFragment instance, KioskContext kiosk) {
        instance.mKioskContext = kiosk;
    }

    public static void injectConnectivity(HtmlEntitlementLoginFragment instance,
        ConnectivityService connectivity) {
        instance.mConnectivityService = connectivity;
    }
}
