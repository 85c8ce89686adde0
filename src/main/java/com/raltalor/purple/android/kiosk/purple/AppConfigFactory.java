/*
 * Supplies the AppHelper kept by the kiosk context. Each provide() call fetches a KioskContext
 * from the provider, takes its AppHelper through KioskModule.provideAppConfig, and throws a
 * NullPointerException if that is null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppConfigFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public AppConfigFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    // This is the untyped entry point of Dagger's Factory interface, and it only forwards to
    // provide().
    return provide();
  }

  public AppHelper provide() {
    return Preconditions.checkNotNull(KioskModule.provideAppConfig(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppConfigFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new AppConfigFactory(kioskProvider);
  }
}
