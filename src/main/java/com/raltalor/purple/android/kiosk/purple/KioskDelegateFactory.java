/*
 * Supplies a KioskListener from KioskModule.provideKioskProvider, which is given the KioskContext
 * resolved from the injected provider. get performs that resolution on each call, while the static
 * proxy calls the same module method with a context supplied by the caller.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskListener} from {@link KioskModule#provideKioskProvider}.
 */
public final class KioskDelegateFactory implements Factory<KioskListener> {
  private final Provider<KioskContext> kioskContextProvider;

  public KioskDelegateFactory(Provider<KioskContext> kioskContextProvider) {
    this.kioskContextProvider = kioskContextProvider;
  }

  @Override
  public KioskListener get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskProvider(kioskContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskDelegateFactory create(Provider<KioskContext> kioskContextProvider) {
    return new KioskDelegateFactory(kioskContextProvider);
  }

  /**
   * Both paths reject a null listener with a NullPointerException carrying the same message.
   */
  public static KioskListener proxyProvideKioskDelegate(KioskContext kioskContext) {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskProvider(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
