/*
 * Supplies a MenuContentHost from KioskModule.provideSectionRegistry, passing the KioskContext
 * that the injected provider returns when get runs and throwing NullPointerException if the module
 * method gives back null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link MenuContentHost} from {@link KioskModule#provideSectionRegistry}.
 */
public final class AppTrackerFactory implements Factory<MenuContentHost> {
  private final Provider<KioskContext> kioskContextProvider;

  public AppTrackerFactory(Provider<KioskContext> kioskContextProvider) {
    this.kioskContextProvider = kioskContextProvider;
  }

  @Override
  public MenuContentHost get() {
    return Preconditions.checkNotNull(
        KioskModule.provideSectionRegistry(kioskContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The only way to obtain this factory; callers then reach the module method through the
   * instance's get.
   */
  public static AppTrackerFactory create(Provider<KioskContext> kioskContextProvider) {
    return new AppTrackerFactory(kioskContextProvider);
  }
}
