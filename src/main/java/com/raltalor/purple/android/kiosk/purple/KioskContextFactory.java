/*
 * Exposes a PurpleKioskContext under the KioskContext type by routing it through
 * KioskModule.provideKioskComponent. get resolves the concrete context from its provider on each
 * call, while the static proxy takes one already built, and both reject null.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskContext} from {@link KioskModule#provideKioskComponent}.
 */
public final class KioskContextFactory implements Factory<KioskContext> {
  /**
   * Factories in this package that take a Provider<KioskContext>, such as AppConfigFactory2 and
   * KioskDelegateFactory, can be wired to the type produced here.
   */
  private final Provider<PurpleKioskContext> purpleKioskContextProvider;

  public KioskContextFactory(Provider<PurpleKioskContext> purpleKioskContextProvider) {
    this.purpleKioskContextProvider = purpleKioskContextProvider;
  }

  @Override
  public KioskContext get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskComponent(purpleKioskContextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskContextFactory create(Provider<PurpleKioskContext> purpleKioskContextProvider) {
    return new KioskContextFactory(purpleKioskContextProvider);
  }

  public static KioskContext proxyProvideKioskComponent(PurpleKioskContext purpleKioskContext) {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskComponent(purpleKioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
