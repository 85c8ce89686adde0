/*
 * Dagger-style factory that holds one javax.inject.Provider for each presenter dependency. Each
 * get() or createPresenter() call resolves all ten providers and builds a new
 * EntitlementPresenter, so callers receive a separate instance per call.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

/**
 * The raw Factory type makes get() return Object, and createPresenter() gives the typed result.
 */
public final class EntitlementPresenterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

  private final javax.inject.Provider<KioskConfig> settings;

  private final javax.inject.Provider<EntitlementManager> entitlementManager;

  private final javax.inject.Provider<KioskPurchasesManager> accountStore;

  private final javax.inject.Provider<KioskManagerImpl> navigator;

  private final javax.inject.Provider<ConnectivityService> connectivityMonitor;

  private final javax.inject.Provider<KioskSettings> analyticsTracker;

  private final javax.inject.Provider<KioskContext> errorReporter;

  private final javax.inject.Provider<KioskFragmentFactory> resourceProvider;

  private final javax.inject.Provider<KioskListener> eventSink;

  /**
   * The providers are only stored here. No dependency is resolved until a presenter is created.
   */
  public EntitlementPresenterFactory(javax.inject.Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      javax.inject.Provider<KioskConfig> settings, javax.inject.Provider<EntitlementManager> entitlementManager,
      javax.inject.Provider<KioskPurchasesManager> accountStore, javax.inject.Provider<KioskManagerImpl> navigator,
      javax.inject.Provider<ConnectivityService> connectivityMonitor, javax.inject.Provider<KioskSettings> analyticsTracker,
      javax.inject.Provider<KioskContext> errorReporter, javax.inject.Provider<KioskFragmentFactory> resourceProvider,
      javax.inject.Provider<KioskListener> eventSink) {
    this.eventBusProvider = eventBusProvider;
    this.settings = settings;
    this.entitlementManager = entitlementManager;
    this.accountStore = accountStore;
    this.navigator = navigator;
    this.connectivityMonitor = connectivityMonitor;
    this.analyticsTracker = analyticsTracker;
    this.errorReporter = errorReporter;
    this.resourceProvider = resourceProvider;
    this.eventSink = eventSink;
  }

  @Override
  public Object get() {
    // Delegates to createPresenter(), so both entry points build identical objects.
    return createPresenter();
  }

  public EntitlementPresenter createPresenter() {
    // Providers are called in field order, and their results are passed positionally. Reordering
    // the arguments would hand the wrong dependency to the presenter's constructor.
    return new EntitlementPresenter(eventBusProvider.get(), settings.get(), entitlementManager.get(), accountStore.get(), navigator.get(), connectivityMonitor.get(), analyticsTracker.get(), errorReporter.get(), resourceProvider.get(), eventSink.get());
  }

  /**
   * This static entry point is equivalent to the constructor, and its parameter order must stay
   * identical to the constructor's.
   */
  public static EntitlementPresenterFactory create(javax.inject.Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
      javax.inject.Provider<KioskConfig> settingsProvider,
      javax.inject.Provider<EntitlementManager> entitlementManagerProvider,
      javax.inject.Provider<KioskPurchasesManager> accountStoreProvider,
      javax.inject.Provider<KioskManagerImpl> navigatorProvider,
      javax.inject.Provider<ConnectivityService> connectivityMonitorProvider,
      javax.inject.Provider<KioskSettings> analyticsTrackerProvider,
      javax.inject.Provider<KioskContext> errorReporterProvider,
      javax.inject.Provider<KioskFragmentFactory> resourceProviderProvider,
      javax.inject.Provider<KioskListener> eventSinkProvider) {
    return new EntitlementPresenterFactory(eventBusProvider, settingsProvider, entitlementManagerProvider, accountStoreProvider, navigatorProvider, connectivityMonitorProvider, analyticsTrackerProvider, errorReporterProvider, resourceProviderProvider, eventSinkProvider);
  }
}
