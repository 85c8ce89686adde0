/*
 * Supplies the presenter AnalyticsTracker by asking PresenterModule to wrap a TrackingManager, and
 * refuses a null result.
 */
package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.presenter.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterAnalyticsTrackerFactory
    implements Factory<AnalyticsTracker> {
  private final PresenterModule presenterModule;

  private final Provider<TrackingManager> trackingManagerProvider;

  public PresenterAnalyticsTrackerFactory(PresenterModule presenterModule,
      Provider<TrackingManager> trackingManagerProvider) {
    this.presenterModule = presenterModule;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public AnalyticsTracker get() {
    return provideAnalyticsTracker();
  }

  /**
   * Resolves the TrackingManager provider on every call and lets the module build the tracker;
   * with the shown module, each call yields a new AnalyticsTrackerAdapter. A null from the module
   * throws NullPointerException with the given message.
   */
  public AnalyticsTracker provideAnalyticsTracker() {
    return Preconditions.checkNotNull(presenterModule.provideAnalyticsTracker(trackingManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the instance method, for callers that already hold the module and the
   * manager.
   */
  public static AnalyticsTracker provideAnalyticsTracker(PresenterModule presenterModule,
      TrackingManager trackingManager) {
    return Preconditions.checkNotNull(presenterModule.provideAnalyticsTracker(trackingManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
