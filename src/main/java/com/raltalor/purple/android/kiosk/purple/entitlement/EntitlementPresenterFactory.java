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

public final class EntitlementPresenterFactory implements dagger.a.d {
  private final javax.a.a_2<de.psdev.a.a_2> eventBusProvider;

  private final javax.a.a_2<KioskConfig> settings;

  private final javax.a.a_2<EntitlementManager> entitlementManager;

  private final javax.a.a_2<KioskPurchasesManager> accountStore;

  private final javax.a.a_2<KioskManagerImpl> navigator;

  private final javax.a.a_2<ConnectivityService> connectivityMonitor;

  private final javax.a.a_2<KioskSettings> analyticsTracker;

  private final javax.a.a_2<KioskContext> errorReporter;

  private final javax.a.a_2<KioskFragmentFactory> resourceProvider;

  private final javax.a.a_2<KioskListener> eventSink;

  public EntitlementPresenterFactory(javax.a.a_2<de.psdev.a.a_2> eventBusProvider,
      javax.a.a_2<KioskConfig> settings, javax.a.a_2<EntitlementManager> entitlementManager,
      javax.a.a_2<KioskPurchasesManager> accountStore, javax.a.a_2<KioskManagerImpl> navigator,
      javax.a.a_2<ConnectivityService> connectivityMonitor, javax.a.a_2<KioskSettings> analyticsTracker,
      javax.a.a_2<KioskContext> errorReporter, javax.a.a_2<KioskFragmentFactory> resourceProvider,
      javax.a.a_2<KioskListener> eventSink) {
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
  public Object b() {
    return createPresenter();
  }

  public EntitlementPresenter createPresenter() {
    return new EntitlementPresenter(eventBusProvider.b(), settings.b(), entitlementManager.b(), accountStore.b(), navigator.b(), connectivityMonitor.b(), analyticsTracker.b(), errorReporter.b(), resourceProvider.b(), eventSink.b());
  }

  public static EntitlementPresenterFactory create(javax.a.a_2<de.psdev.a.a_2> eventBusProvider,
      javax.a.a_2<KioskConfig> settingsProvider,
      javax.a.a_2<EntitlementManager> entitlementManagerProvider,
      javax.a.a_2<KioskPurchasesManager> accountStoreProvider,
      javax.a.a_2<KioskManagerImpl> navigatorProvider,
      javax.a.a_2<ConnectivityService> connectivityMonitorProvider,
      javax.a.a_2<KioskSettings> analyticsTrackerProvider,
      javax.a.a_2<KioskContext> errorReporterProvider,
      javax.a.a_2<KioskFragmentFactory> resourceProviderProvider,
      javax.a.a_2<KioskListener> eventSinkProvider) {
    return new EntitlementPresenterFactory(eventBusProvider, settingsProvider, entitlementManagerProvider, accountStoreProvider, navigatorProvider, connectivityMonitorProvider, analyticsTrackerProvider, errorReporterProvider, resourceProviderProvider, eventSinkProvider);
  }
}
