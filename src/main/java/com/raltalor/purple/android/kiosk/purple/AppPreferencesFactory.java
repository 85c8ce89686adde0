/*
 * Supplies a SettingsStore from KioskModule.provideNavigation, which receives a KioskContext
 * obtained from the injected provider on each get call. A null result is rejected with a
 * NullPointerException, both on the instance get path and in the static proxy for a context
 * already held.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link SettingsStore} from {@link KioskModule#provideNavigation}.
 */
public final class AppPreferencesFactory implements Factory<SettingsStore> {
  private final Provider<KioskContext> kioskContextProvider;

  public AppPreferencesFactory(Provider<KioskContext> kioskContextProvider) {
    this.kioskContextProvider = kioskContextProvider;
  }

  @Override
  public SettingsStore get() {
    return Preconditions.checkNotNull(
        KioskModule.provideNavigation(kioskContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the provider; nothing is resolved until get runs.
   */
  public static AppPreferencesFactory create(Provider<KioskContext> kioskContextProvider) {
    return new AppPreferencesFactory(kioskContextProvider);
  }

  public static SettingsStore proxyProvideNavigation(KioskContext kioskContext) {
    return Preconditions.checkNotNull(
        KioskModule.provideNavigation(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
