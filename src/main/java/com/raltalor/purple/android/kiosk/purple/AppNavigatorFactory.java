/*
 * Supplies a ByteStore to the dependency graph from KioskModule.provideAppRouter, passing it the
 * KioskContext taken from the injected provider. The static proxy gives the same null-checked
 * result for a context already in hand.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link ByteStore} from {@link KioskModule#provideAppRouter}.
 */
public final class AppNavigatorFactory implements Factory<ByteStore> {
  private final Provider<KioskContext> kioskContextProvider;

  public AppNavigatorFactory(Provider<KioskContext> kioskContextProvider) {
    this.kioskContextProvider = kioskContextProvider;
  }

  @Override
  public ByteStore get() {
    return Preconditions.checkNotNull(
        KioskModule.provideAppRouter(kioskContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppNavigatorFactory create(Provider<KioskContext> kioskContextProvider) {
    return new AppNavigatorFactory(kioskContextProvider);
  }

  /**
   * Bypasses the provider, so the caller must pass a context; the same null check applies to the
   * module's return value.
   */
  public static ByteStore proxyProvideAppRouter(KioskContext kioskContext) {
    return Preconditions.checkNotNull(
        KioskModule.provideAppRouter(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
