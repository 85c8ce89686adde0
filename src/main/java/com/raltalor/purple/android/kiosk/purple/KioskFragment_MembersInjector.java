/*
 * Keeps providers for twelve dependencies and offers ten static setters. Each setter writes one
 * value straight into a package-private field of PublicationIssuesFragment, with no checks.
 * eventBus and viewModelFactory have no setter here. The setters must run before the fragment's
 * lifecycle starts. onCreate reads kioskConfig, onStart registers with listenerRegistry and
 * connectivityMonitor, and onResume uses actionUrlManager and navigator. A field left unset fails
 * on first use.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;

import javax.inject.Provider;

public final class KioskFragment_MembersInjector {

    private final Provider<de.psdev.asyncotto.EventBus> eventBus;

    private final Provider<ViewModelProvider.Factory> viewModelFactory;

    private final Provider<ConnectivityService> connectivityMonitor;

    private final Provider<KioskManagerImpl> kioskStore;

    private final Provider<KioskSettings> kioskSettings;

    private final Provider<KioskConfig> kioskConfig;

    private final Provider<KioskContext> navigator;

    private final Provider<KioskPurchasesManager> listenerRegistry;

    private final Provider<KioskFragmentFactory> fragmentFactory;

    private final Provider<AndroidStatusSource> dataStore;

    private final Provider<ActionUrlManager> actionUrlManager;

    private final Provider<KioskListener> actionDispatcher;

    /**
     * Only stores the providers and calls get on none of them, so building the injector creates no
     * dependency.
     */
    public KioskFragment_MembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ViewModelProvider.Factory> viewModelFactory, Provider<ConnectivityService> connectivityMonitor, Provider<KioskManagerImpl> kioskStore, Provider<KioskSettings> kioskSettings, Provider<KioskConfig> kioskConfig, Provider<KioskContext> navigator, Provider<KioskPurchasesManager> listenerRegistry, Provider<KioskFragmentFactory> fragmentFactory, Provider<AndroidStatusSource> dataStore, Provider<ActionUrlManager> actionUrlManager, Provider<KioskListener> actionDispatcher) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.connectivityMonitor = connectivityMonitor;
        this.kioskStore = kioskStore;
        this.kioskSettings = kioskSettings;
        this.kioskConfig = kioskConfig;
        this.navigator = navigator;
        this.listenerRegistry = listenerRegistry;
        this.fragmentFactory = fragmentFactory;
        this.dataStore = dataStore;
        this.actionUrlManager = actionUrlManager;
        this.actionDispatcher = actionDispatcher;
    }

    /**
     * The fragment registers this as a connectivity listener in onStart and asks it isConnected
     * before refreshing or enabling pull-to-refresh.
     */
    public static void injectConnectivityMonitor(PublicationIssuesFragment publicationIssuesFragment, ConnectivityService connectivityMonitor) {
        publicationIssuesFragment.connectivityMonitor = connectivityMonitor;
    }

    /**
     * onRefresh calls updateKiosk on this only while connected.
     */
    public static void injectKioskStore(PublicationIssuesFragment publicationIssuesFragment, KioskManagerImpl kioskStore) {
        publicationIssuesFragment.kioskStore = kioskStore;
    }

    public static void injectKioskSettings(PublicationIssuesFragment publicationIssuesFragment, KioskSettings kioskSettings) {
        publicationIssuesFragment.kioskSettings = kioskSettings;
    }

    /**
     * Read in onCreate for the tab flags and the top-teaser flag, so it must be set before
     * onCreate runs.
     */
    public static void injectKioskConfig(PublicationIssuesFragment publicationIssuesFragment, KioskConfig kioskConfig) {
        publicationIssuesFragment.kioskConfig = kioskConfig;
    }

    /**
     * onResume uses it to get the menu manager and to show fragments named by an OPEN_FRAGMENT
     * result.
     */
    public static void injectNavigator(PublicationIssuesFragment publicationIssuesFragment, KioskContext navigator) {
        publicationIssuesFragment.navigator = navigator;
    }

    /**
     * The fragment's billing listener is added to this in onStart and removed in onStop.
     */
    public static void injectListenerRegistry(PublicationIssuesFragment publicationIssuesFragment, KioskPurchasesManager listenerRegistry) {
        publicationIssuesFragment.listenerRegistry = listenerRegistry;
    }

    /**
     * Used in onResume to create the publication fragment for a SHOW_PURCHASE_SCREEN result.
     */
    public static void injectFragmentFactory(PublicationIssuesFragment publicationIssuesFragment, KioskFragmentFactory fragmentFactory) {
        publicationIssuesFragment.fragmentFactory = fragmentFactory;
    }

    public static void injectDataStore(PublicationIssuesFragment publicationIssuesFragment, AndroidStatusSource dataStore) {
        publicationIssuesFragment.dataStore = dataStore;
    }

    /**
     * The fragment adds itself as an action URL handler in onResume and removes itself in onPause.
     */
    public static void injectActionUrlManager(PublicationIssuesFragment publicationIssuesFragment, ActionUrlManager actionUrlManager) {
        publicationIssuesFragment.actionUrlManager = actionUrlManager;
    }

    /**
     * dispatchIssueAction sends the show and open actions for the current selection here.
     */
    public static void injectActionDispatcher(PublicationIssuesFragment publicationIssuesFragment, KioskListener actionDispatcher) {
        publicationIssuesFragment.actionDispatcher = actionDispatcher;
    }
}
