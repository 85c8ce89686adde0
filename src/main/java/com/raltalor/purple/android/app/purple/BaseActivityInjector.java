/*
 * Static setters that write the activity dependencies into PurpleBaseActivity's fields. The
 * constructor keeps one provider for each of the six setters, and each setter assigns one instance
 * directly.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class BaseActivityInjector {
  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> configProvider;

  private final Provider<TrackingManager> trackingProvider;

  private final Provider<ResourceManager> statusQueryProvider;

  private final Provider<KioskContext> kioskContextProvider;

  public BaseActivityInjector(Provider<AppStatusManager> statusProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> configProvider,
      Provider<TrackingManager> trackingProvider,
      Provider<ResourceManager> statusQueryProvider,
      Provider<KioskContext> kioskContextProvider) {
    this.statusProvider = statusProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configProvider = configProvider;
    this.trackingProvider = trackingProvider;
    this.statusQueryProvider = statusQueryProvider;
    this.kioskContextProvider = kioskContextProvider;
  }

  /**
   * AppStatusManager goes into the field appStatusChecker.
   */
  public static void injectStatus(PurpleBaseActivity instance, AppStatusManager status) {
    instance.appStatusChecker = status;
  }

  public static void injectActionUrlManager(PurpleBaseActivity instance,
      ActionUrlManager actionUrlManager) {
    instance.actionUrlManager = actionUrlManager;
  }

  /**
   * Target field names differ from the parameters: config becomes appConfig, tracking becomes
   * tracker, statusQuery becomes statusMonitor and kioskContext becomes kioskManager.
   */
  public static void injectConfig(PurpleBaseActivity instance, AppConfig config) {
    instance.appConfig = config;
  }

  public static void injectTrackingManager(PurpleBaseActivity instance, TrackingManager tracking) {
    instance.tracker = tracking;
  }

  /**
   * ResourceManager instance stored as statusMonitor.
   */
  public static void injectStatusQuery(PurpleBaseActivity instance,
      ResourceManager statusQuery) {
    instance.statusMonitor = statusQuery;
  }

  public static void injectKioskContext(PurpleBaseActivity instance, KioskContext kioskContext) {
    instance.kioskManager = kioskContext;
  }
}
