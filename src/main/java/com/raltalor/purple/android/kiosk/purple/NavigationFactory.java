package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for ActionSettings. Each provide() reads the current KioskContext from the provider.
 */
public final class NavigationFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public NavigationFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ActionSettings provide() {
    return Preconditions.checkNotNull(KioskModule.provideToolbar(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NavigationFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new NavigationFactory(kioskProvider);
  }

  /**
   * Static variant for callers holding a KioskContext directly, with the same null check.
   */
  public static ActionSettings provideNavigation(KioskContext kioskContext) {
    return Preconditions.checkNotNull(KioskModule.provideToolbar(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
