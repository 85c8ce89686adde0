package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AppMenuManager held by the kiosk context. provide() looks up the context through
 * its provider on each call, while the static provideMenu takes a context directly. Both forward
 * to KioskModule.provideMenu and throw a NullPointerException if the menu manager is null.
 */
public final class MenuFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public MenuFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public AppMenuManager provide() {
    return Preconditions.checkNotNull(KioskModule.provideMenu(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MenuFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new MenuFactory(kioskProvider);
  }

  public static AppMenuManager provideMenu(KioskContext kioskContext) {
    return Preconditions.checkNotNull(KioskModule.provideMenu(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
