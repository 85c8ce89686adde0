/*
 * Supplies the ItemRepository owned by the kiosk context, fetched through
 * KioskModule.provideAppUtils each time provide() runs. A null repository ends in a
 * NullPointerException carrying the @Provides message.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppUtilsFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public AppUtilsFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ItemRepository provide() {
    return Preconditions.checkNotNull(KioskModule.provideAppUtils(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the provider; nothing is looked up until provide() is called.
   */
  public static AppUtilsFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new AppUtilsFactory(kioskProvider);
  }
}
