/*
 * Static setters that write dependencies into PurpleApplication's fields. Seven of them store a
 * Provider rather than an instance, so the application asks for the object only when it calls get,
 * while the other five store ready instances. The constructor takes one provider for each of the
 * twelve setters.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.push.NotificationPushListener;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

/**
 * Each setter writes into a field whose name differs from the parameter name in several cases, so
 * search PurpleApplication by the target field, not the parameter, when renaming.
 */
public final class ApplicationMembersInjector {
  private final Provider<AppConfig> configProvider;

  private final Provider<AppHelper> appManagerProvider;

  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ResourceManager> statusQueryProvider;

  private final Provider<Presenter2> presenterManagerProvider;

  private final Provider<AppSingleton> appSettingsProvider;

  private final Provider<PushManager> pushManagerProvider;

  private final Provider<KioskContext> kioskContextProvider;

  private final Provider<Bootstrapper> bootstrapperProvider;

  private final Provider<ActionUrlRouter> actionUrlRouterProvider;

  private final Provider<NotificationPushListener> pushListenerProvider;

  private final Provider<AppInitializationManager> initializationManagerProvider;

  /**
   * The twelve providers are taken in the same order as the setters below.
   */
  public ApplicationMembersInjector(Provider<AppConfig> configProvider,
      Provider<AppHelper> appManagerProvider,
      Provider<AppStatusManager> statusProvider,
      Provider<ResourceManager> statusQueryProvider,
      Provider<Presenter2> presenterManagerProvider,
      Provider<AppSingleton> appSettingsProvider,
      Provider<PushManager> pushManagerProvider,
      Provider<KioskContext> kioskContextProvider,
      Provider<Bootstrapper> bootstrapperProvider,
      Provider<ActionUrlRouter> actionUrlRouterProvider,
      Provider<NotificationPushListener> pushListenerProvider,
      Provider<AppInitializationManager> initializationManagerProvider) {
    this.configProvider = configProvider;
    this.appManagerProvider = appManagerProvider;
    this.statusProvider = statusProvider;
    this.statusQueryProvider = statusQueryProvider;
    this.presenterManagerProvider = presenterManagerProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.bootstrapperProvider = bootstrapperProvider;
    this.actionUrlRouterProvider = actionUrlRouterProvider;
    this.pushListenerProvider = pushListenerProvider;
    this.initializationManagerProvider = initializationManagerProvider;
  }

  /**
   * configProvider, appManagerProvider, statusProvider, statusQueryProvider,
   * presenterManagerProvider, appSettingsProvider and pushManagerProvider are handed over as
   * Provider objects, so no instance is created during injection.
   */
  public static void injectConfigProvider(PurpleApplication instance,
      Provider<AppConfig> configProvider) {
    instance.configProvider = configProvider;
  }

  public static void injectAppManagerProvider(PurpleApplication instance,
      Provider<AppHelper> appManagerProvider) {
    // appManagerProvider lands in the field appProvider.
    instance.appProvider = appManagerProvider;
  }

  public static void injectStatusProvider(PurpleApplication instance,
      Provider<AppStatusManager> statusProvider) {
    instance.statusManagerProvider = statusProvider;
  }

  public static void injectStatusQueryProvider(PurpleApplication instance,
      Provider<ResourceManager> statusQueryProvider) {
    // statusQueryProvider, a ResourceManager provider, lands in appStatusProvider.
    instance.appStatusProvider = statusQueryProvider;
  }

  public static void injectPresenterManagerProvider(PurpleApplication instance,
      Provider<Presenter2> presenterManagerProvider) {
    instance.presenterProvider = presenterManagerProvider;
  }

  public static void injectAppSettingsProvider(PurpleApplication instance,
      Provider<AppSingleton> appSettingsProvider) {
    // The AppSingleton provider is stored in the field contentAccessProvider.
    instance.contentAccessProvider = appSettingsProvider;
  }

  public static void injectPushManagerProvider(PurpleApplication instance,
      Provider<PushManager> pushManagerProvider) {
    instance.pushManagerProvider = pushManagerProvider;
  }

  /**
   * The remaining setters receive concrete instances, created before the call.
   */
  public static void injectKioskContext(PurpleApplication instance, KioskContext kioskContext) {
    instance.kioskManager = kioskContext;
  }

  public static void injectBootstrapper(PurpleApplication instance, Bootstrapper bootstrapper) {
    instance.bootstrapper = bootstrapper;
  }

  public static void injectActionUrlRouter(PurpleApplication instance,
      ActionUrlRouter actionUrlRouter) {
    // The ActionUrlRouter instance is stored in the field named dataManager.
    instance.dataManager = actionUrlRouter;
  }

  public static void injectPushListener(PurpleApplication instance,
      NotificationPushListener pushListener) {
    // NotificationPushListener is stored in pushHandler.
    instance.pushHandler = pushListener;
  }

  public static void injectInitializationManager(PurpleApplication instance,
      AppInitializationManager initializationManager) {
    instance.initializationManager = initializationManager;
  }
}
