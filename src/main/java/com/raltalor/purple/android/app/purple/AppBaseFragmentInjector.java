/*
 * Static setters that write the event bus, tracking manager and view model factory into
 * AppBaseFragment's public fields.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class AppBaseFragmentInjector {
  private final Provider<EventBus> eventBusProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<PurpleAppViewModelFactory> viewModelFactoryProvider;

  /**
   * Keeps one provider for each of the three dependencies that the static methods assign.
   */
  public AppBaseFragmentInjector(Provider<EventBus> eventBusProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<PurpleAppViewModelFactory> viewModelFactoryProvider) {
    this.eventBusProvider = eventBusProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Each inject method simply overwrites the field; calling it again replaces the earlier value.
   */
  public static void injectEventBus(AppBaseFragment instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectViewModelFactory(AppBaseFragment instance,
      PurpleAppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectTrackingManager(AppBaseFragment instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }
}
