/*
 * Supplies the KioskListener by taking a TrackingManager from its provider and passing it to
 * PurpleModule.provideKioskListener; get() delegates to provideKioskConfig.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A creator of instances of {@link KioskListener}.
 * <p>
 * Instances should be obtained using {@link TrackingKioskConfigFactory#create(Provider)}.
 */
public final class TrackingKioskConfigFactory implements Factory {
  private final Provider<TrackingManager> trackerProvider;

  public TrackingKioskConfigFactory(Provider<TrackingManager> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public Object get() {
    return provideKioskConfig();
  }

  /**
   * The tracker is read from the provider on every call. A null listener from the module is turned
   * into a NullPointerException with the given message.
   */
  public KioskListener provideKioskConfig() {
    return Preconditions.checkNotNull(
        PurpleModule.provideKioskListener(trackerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrackingKioskConfigFactory create(Provider<TrackingManager> trackerProvider) {
    return new TrackingKioskConfigFactory(trackerProvider);
  }
}
