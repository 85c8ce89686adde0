/*
 * Static setter that writes the AppMenuManager into PurpleAppMenuBaseActivity's appMenuPresenter
 * field. The constructor takes the same six providers as BaseActivityInjector, in the same order,
 * with the menu provider added last.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import javax.inject.Provider;

public final class MenuActivityInjector {
  private final Provider<AppStatusManager> statusProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> configProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<ResourceManager> statusQueryProvider;

  private final Provider<KioskContext> kioskContextProvider;

  private final Provider<AppMenuManager> menuProvider;

  /**
   * Provider order here must match the order of the parameters as declared; menuProvider comes
   * last.
   */
  public MenuActivityInjector(Provider<AppStatusManager> statusProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> configProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<ResourceManager> statusQueryProvider,
      Provider<KioskContext> kioskContextProvider,
      Provider<AppMenuManager> menuProvider) {
    this.statusProvider = statusProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configProvider = configProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.statusQueryProvider = statusQueryProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.menuProvider = menuProvider;
  }

  /**
   * The AppMenuManager instance is assigned directly to appMenuPresenter, a field whose name
   * differs from the parameter; a second call replaces the earlier value.
   */
  public static void injectMenu(PurpleAppMenuBaseActivity instance, AppMenuManager menu) {
    instance.appMenuPresenter = menu;
  }
}
