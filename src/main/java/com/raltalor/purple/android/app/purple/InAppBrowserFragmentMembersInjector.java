/*
 * Sets the dependencies that InAppBrowserFragment declares as package-private fields. Each static
 * method writes one value straight into a field of the given instance, with no null check, so a
 * null argument leaves that field null. The constructor stores nine providers, one per dependency
 * type it accepts.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import javax.inject.Provider;

public final class InAppBrowserFragmentMembersInjector {
  private final Provider<de.psdev.asyncotto.EventBus> analyticsProvider;
  private final Provider<TrackingManager> trackingProvider;
  private final Provider<ActionUrlRouter> dataProvider;
  private final Provider<MetadataManager> appSettingsProvider;
  private final Provider<KioskContext> kioskContextProvider;
  private final Provider<ActionUrlManager> actionUrlManagerProvider;
  private final Provider<KioskPurchasesManager> kioskSettingsProvider;
  private final Provider<KioskManager> kioskManagerProvider;
  private final Provider<ConnectivityService> connectivityMonitorProvider;

  /**
   * Providers are held as given and not called here, so building the injector creates no
   * dependency.
   */
  public InAppBrowserFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> analyticsProvider,
      Provider<TrackingManager> trackingProvider, Provider<ActionUrlRouter> dataProvider,
      Provider<MetadataManager> appSettingsProvider, Provider<KioskContext> kioskContextProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<KioskPurchasesManager> kioskSettingsProvider,
      Provider<KioskManager> kioskManagerProvider,
      Provider<ConnectivityService> connectivityMonitorProvider) {
    this.analyticsProvider = analyticsProvider;
    this.trackingProvider = trackingProvider;
    this.dataProvider = dataProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.kioskSettingsProvider = kioskSettingsProvider;
    this.kioskManagerProvider = kioskManagerProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  /**
   * Writes the fragment's preferences field; the appSettings wording belongs to the method name
   * only.
   */
  public static void injectAppSettings(InAppBrowserFragment instance,
      MetadataManager preferences) {
    instance.preferences = preferences;
  }

  public static void injectKioskContext(InAppBrowserFragment instance,
      KioskContext kioskContext) {
    // setupWebView passes this value to the web view, so it must be set before the fragment's view
    // is created.
    instance.kioskContext = kioskContext;
  }

  public static void injectActionUrlManager(InAppBrowserFragment instance,
      ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }

  public static void injectKioskSettings(InAppBrowserFragment instance,
      KioskPurchasesManager kioskSettings) {
    // Writes the kioskSettings field, typed KioskPurchasesManager.
    instance.kioskSettings = kioskSettings;
  }

  public static void injectKioskManager(InAppBrowserFragment instance,
      KioskManager kioskManager) {
    instance.kioskManager = kioskManager;
  }

  public static void injectConnectivityMonitor(InAppBrowserFragment instance,
      ConnectivityService connectivityMonitor) {
    // Writes connectivityMonitor, typed ConnectivityService.
    instance.connectivityMonitor = connectivityMonitor;
  }
}
