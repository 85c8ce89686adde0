/*
 * Supplies the AppConfigProvider held by the kiosk context. provide() looks up a KioskContext on
 * every call, reads its config provider through KioskModule.provideReleaseConfig, and throws a
 * NullPointerException if none is set.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public ConfigFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public AppConfigProvider provide() {
    return Preconditions.checkNotNull(KioskModule.provideReleaseConfig(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new ConfigFactory(kioskProvider);
  }
}
