/*
 * Supplies the FontLoader held by the kiosk context. provide() reads a KioskContext from the
 * provider and hands it to KioskModule.provideFeatureFlags, failing with a NullPointerException on
 * a null result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public AppFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public FontLoader provide() {
    return Preconditions.checkNotNull(KioskModule.provideFeatureFlags(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new AppFactory(kioskProvider);
  }

  /**
   * Runs the same module lookup and null check for a context passed in directly, so no provider is
   * consulted.
   */
  public static FontLoader provideAppFeature(KioskContext kioskContext) {
    return Preconditions.checkNotNull(KioskModule.provideFeatureFlags(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
