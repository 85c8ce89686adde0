/*
 * Supplies the DialogSource held by the kiosk context. Every provide() call fetches the context
 * from the provider, takes its dialog source through KioskModule.provideDisplayConfig, and fails
 * fast with a NullPointerException when that is null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DisplayConfigFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public DisplayConfigFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public DialogSource provide() {
    return Preconditions.checkNotNull(KioskModule.provideDisplayConfig(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DisplayConfigFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new DisplayConfigFactory(kioskProvider);
  }
}
