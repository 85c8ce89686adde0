/*
 * Exposes a KioskManagerImpl as the KioskManager binding by passing it through
 * KioskModule.provideKioskManager and rejecting a null result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskManager} from {@link KioskModule#provideKioskManager}.
 */
public final class KioskManagerFactory implements Factory<KioskManager> {
  /**
   * Read once per get call; the implementation instance comes from whatever Provider the
   * constructor was given.
   */
  private final Provider<KioskManagerImpl> kioskManagerImplProvider;

  public KioskManagerFactory(Provider<KioskManagerImpl> kioskManagerImplProvider) {
    this.kioskManagerImplProvider = kioskManagerImplProvider;
  }

  @Override
  public KioskManager get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskManager(kioskManagerImplProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static route for callers that already hold a KioskManagerImpl; it gives the same null-checked
   * result without constructing a factory.
   */
  public static KioskManager proxyProvideKioskManager(KioskManagerImpl kioskManagerImpl) {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskManager(kioskManagerImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
