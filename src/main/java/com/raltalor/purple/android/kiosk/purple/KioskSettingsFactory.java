/*
 * Obtains KioskSettings from KioskModule.provideKioskSettings, given a KioskService. get resolves
 * the service through its provider on each call, and the static proxy does the same for a service
 * passed in directly.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.service.KioskService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskSettings} from {@link KioskModule#provideKioskSettings}.
 */
public final class KioskSettingsFactory implements Factory<KioskSettings> {
  private final Provider<KioskService> kioskServiceProvider;

  public KioskSettingsFactory(Provider<KioskService> kioskServiceProvider) {
    this.kioskServiceProvider = kioskServiceProvider;
  }

  @Override
  public KioskSettings get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskSettings(kioskServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskSettingsFactory create(Provider<KioskService> kioskServiceProvider) {
    return new KioskSettingsFactory(kioskServiceProvider);
  }

  /**
   * Both entry points throw NullPointerException with the shown message if the module method
   * returns null, so callers never receive a null KioskSettings.
   */
  public static KioskSettings proxyProvideKioskSettings(KioskService kioskService) {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskSettings(kioskService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
