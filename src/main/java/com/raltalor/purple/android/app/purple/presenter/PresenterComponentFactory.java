/*
 * Builds the PresenterComponent for a presenter activity by resolving eleven providers and handing
 * the instances to PresenterModule.providePresenterComponent. The module is fixed at construction
 * and carries the activity, so every component built here is bound to that one activity. get and
 * provideComponent do the same work, and the static overload does it for callers that already hold
 * every instance. A null result from the module is rejected with a NullPointerException.
 */
package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.presenter.PresenterComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterComponentFactory implements Factory<PresenterComponent> {
  /**
   * Holds the activity that every built component will use for intents and navigation.
   */
  private final PresenterModule presenterModule;

  private final Provider<AppMenuManager> appMenuManagerProvider;

  private final Provider<ActionUrlManager> actionUrlManagerProvider;

  private final Provider<AppConfig> appConfigProvider;

  /**
   * Typed as PurpleSettingsManager here, while PresenterComponentImpl takes a SettingsStore, so
   * this manager is passed on as that store.
   */
  private final Provider<PurpleSettingsManager> settingsManagerProvider;

  /**
   * The tracker that fragments later receive through the component's getAnalyticsTracker.
   */
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<ByteStore> byteStoreProvider;

  /**
   * Becomes the component's ItemRepository, so fragments read items through this manager.
   */
  private final Provider<BookmarkManager> bookmarkManagerProvider;

  /**
   * Lets the component turn the presenter id from the activity's intent into a Presenter.
   */
  private final Provider<Presenter2> presenter2Provider;

  private final Provider<MenuContentHost> menuContentHostProvider;

  /**
   * The component reads content, kiosk, settings and purchases managers through this context on
   * each call.
   */
  private final Provider<KioskContext> kioskContextProvider;

  private final Provider<MetadataManager> metadataManagerProvider;

  public PresenterComponentFactory(PresenterModule presenterModule,
      Provider<AppMenuManager> appMenuManagerProvider,
      Provider<ActionUrlManager> actionUrlManagerProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<PurpleSettingsManager> settingsManagerProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<ByteStore> byteStoreProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<Presenter2> presenter2Provider,
      Provider<MenuContentHost> menuContentHostProvider,
      Provider<KioskContext> kioskContextProvider,
      Provider<MetadataManager> metadataManagerProvider) {
    this.presenterModule = presenterModule;
    this.appMenuManagerProvider = appMenuManagerProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.appConfigProvider = appConfigProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.byteStoreProvider = byteStoreProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.presenter2Provider = presenter2Provider;
    this.menuContentHostProvider = menuContentHostProvider;
    this.kioskContextProvider = kioskContextProvider;
    this.metadataManagerProvider = metadataManagerProvider;
  }

  @Override
  public PresenterComponent get() {
    return provideComponent();
  }

  /**
   * Calls get() on each provider, in argument order, every time it runs. A provider that creates
   * new instances therefore yields fresh ones for each component. A provider that throws stops the
   * build before the module is called.
   */
  public PresenterComponent provideComponent() {
    return Preconditions.checkNotNull(presenterModule.providePresenterComponent(
        appMenuManagerProvider.get(),
        actionUrlManagerProvider.get(),
        appConfigProvider.get(),
        settingsManagerProvider.get(),
        analyticsTrackerProvider.get(),
        byteStoreProvider.get(),
        bookmarkManagerProvider.get(),
        presenter2Provider.get(),
        menuContentHostProvider.get(),
        kioskContextProvider.get(),
        metadataManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The menuContents parameter is the AppMenuManager; it becomes the component's menu manager.
   */
  public static PresenterComponent provideComponent(PresenterModule presenterModule,
      AppMenuManager menuContents, ActionUrlManager actionUrlManager, AppConfig appConfig,
      PurpleSettingsManager settingsManager, AnalyticsTracker tracker, ByteStore byteStore,
      BookmarkManager bookmarkManager, Presenter2 presenter, MenuContentHost host,
      KioskContext kioskContext, MetadataManager metadataManager) {
    return Preconditions.checkNotNull(presenterModule.providePresenterComponent(menuContents, actionUrlManager, appConfig, settingsManager, tracker, byteStore, bookmarkManager, presenter, host, kioskContext, metadataManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
