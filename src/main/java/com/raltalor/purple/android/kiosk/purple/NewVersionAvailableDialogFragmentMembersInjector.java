/*
 * Assigns each of NewVersionAvailableDialogFragment's seven package-private dependency fields
 * through its own static setter. The constructor only keeps one Provider per dependency, while the
 * setters take ready values and write them straight into the fragment. Several field names differ
 * from their types, so callers must match each setter to the type it accepts. Each setter replaces
 * any earlier value without checks.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import javax.inject.Provider;

public final class NewVersionAvailableDialogFragmentMembersInjector {

    private final Provider<KioskSettings> issueContentManagerProvider;

    private final Provider<KioskPurchasesManager> kioskManagerProvider;

    private final Provider<KioskFragmentFactory> issueNavigatorProvider;

    private final Provider<KioskManagerImpl> kioskStateProvider;

    private final Provider<KioskContext> kioskContextProvider;

    private final Provider<ConnectivityService> connectivityManagerProvider;

    private final Provider<KioskConfig> purchaseManagerProvider;

    /**
     * Stores the providers only; no fragment is touched until a setter is called.
     */
    public NewVersionAvailableDialogFragmentMembersInjector(Provider<KioskSettings> issueContentManagerProvider, Provider<KioskPurchasesManager> kioskManagerProvider, Provider<KioskFragmentFactory> issueNavigatorProvider, Provider<KioskManagerImpl> kioskStateProvider, Provider<KioskContext> kioskContextProvider, Provider<ConnectivityService> connectivityManagerProvider, Provider<KioskConfig> purchaseManagerProvider) {
        this.issueContentManagerProvider = issueContentManagerProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.issueNavigatorProvider = issueNavigatorProvider;
        this.kioskStateProvider = kioskStateProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.purchaseManagerProvider = purchaseManagerProvider;
    }

    /**
     * Supplies the KioskSettings whose startDownload the update button uses.
     */
    public static void injectIssueContentManager(NewVersionAvailableDialogFragment fragment, KioskSettings issueContentManager) {
        fragment.issueContentManager = issueContentManager;
    }

    /**
     * Supplies the purchases manager that openIssue asks whether the issue is purchased.
     */
    public static void injectKioskManager(NewVersionAvailableDialogFragment fragment, KioskPurchasesManager kioskManager) {
        fragment.kioskManager = kioskManager;
    }

    /**
     * Supplies the factory for the default fragment shown for unpurchased paid channel issues.
     */
    public static void injectIssueNavigator(NewVersionAvailableDialogFragment fragment, KioskFragmentFactory issueNavigator) {
        fragment.issueNavigator = issueNavigator;
    }

    /**
     * Supplies the source of the kiosk that loadIssue searches for the issue id.
     */
    public static void injectKioskState(NewVersionAvailableDialogFragment fragment, KioskManagerImpl kioskState) {
        fragment.kioskState = kioskState;
    }

    /**
     * Supplies the context used to open content, show fragments and reach the kiosk listener.
     */
    public static void injectKioskContext(NewVersionAvailableDialogFragment fragment, KioskContext kioskContext) {
        fragment.kioskContext = kioskContext;
    }

    /**
     * Supplies the service checked when the update button is pressed.
     */
    public static void injectConnectivityManager(NewVersionAvailableDialogFragment fragment, ConnectivityService connectivityManager) {
        fragment.connectivityManager = connectivityManager;
    }

    /**
     * Supplies the KioskConfig used to decide whether purchase options are available for the
     * paid-issue dialog.
     */
    public static void injectPurchaseManager(NewVersionAvailableDialogFragment fragment, KioskConfig purchaseManager) {
        fragment.purchaseManager = purchaseManager;
    }
}
