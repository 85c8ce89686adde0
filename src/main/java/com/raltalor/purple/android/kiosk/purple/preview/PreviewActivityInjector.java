/*
 * Stores eight Providers for the preview fragment's dependencies and offers static methods that
 * each write one dependency straight into a package-visible field of a KioskIssuePreviewFragment.
 * None of the static methods reads the stored providers; the caller passes each value in. Go by
 * each method's body, not its name, for the field it sets: injectApplication, for example, writes
 * issueDownloadManager.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import javax.inject.Provider;

/**
 * Holds the providers for and injects the dependencies of {@link KioskIssuePreviewFragment}.
 */
public final class PreviewActivityInjector {

    private final Provider<de.psdev.asyncotto.EventBus> trackerProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<KioskSettings> applicationProvider;

    private final Provider<KioskPurchasesManager> kioskComponentProvider;

    private final Provider<KioskContext> kioskContextProvider;

    private final Provider<ConnectivityService> connectivityProvider;

    private final Provider<ContentManager> contentProvider;

    private final Provider<KioskManagerImpl> kiProvider;

    /**
     * Keeps each provider as given without calling get, so no dependency is created when the
     * injector is built.
     */
    public PreviewActivityInjector(Provider<de.psdev.asyncotto.EventBus> trackerProvider,
                                   Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
                                   Provider<KioskSettings> applicationProvider,
                                   Provider<KioskPurchasesManager> kioskComponentProvider,
                                   Provider<KioskContext> kioskContextProvider,
                                   Provider<ConnectivityService> connectivityProvider,
                                   Provider<ContentManager> contentProvider,
                                   Provider<KioskManagerImpl> kiProvider) {

        this.trackerProvider = trackerProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.applicationProvider = applicationProvider;
        this.kioskComponentProvider = kioskComponentProvider;
        this.kioskContextProvider = kioskContextProvider;
        this.connectivityProvider = connectivityProvider;
        this.contentProvider = contentProvider;
        this.kiProvider = kiProvider;
    }

    /**
     * Writes the KioskSettings into the fragment's issueDownloadManager field.
     */
    public static void injectApplication(KioskIssuePreviewFragment instance, KioskSettings application) {
        instance.issueDownloadManager = application;
    }

    /**
     * Writes the KioskPurchasesManager into the fragment's kioskSettings field.
     */
    public static void injectKioskComponent(KioskIssuePreviewFragment instance, KioskPurchasesManager kioskComponent) {
        instance.kioskSettings = kioskComponent;
    }

    /**
     * Writes the KioskContext into the fragment's navigator field.
     */
    public static void injectKioskContext(KioskIssuePreviewFragment instance, KioskContext kioskContext) {
        instance.navigator = kioskContext;
    }

    public static void injectConnectivity(KioskIssuePreviewFragment instance, ConnectivityService connectivityChecker) {
        instance.connectivityChecker = connectivityChecker;
    }

    public static void injectContent(KioskIssuePreviewFragment instance, ContentManager contentManager) {
        instance.contentManager = contentManager;
    }

    /**
     * Writes the KioskManagerImpl into the fragment's kioskNotifier field.
     */
    public static void injectKi(KioskIssuePreviewFragment instance, KioskManagerImpl kioskNotifier) {
        instance.kioskNotifier = kioskNotifier;
    }
}
