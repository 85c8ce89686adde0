/*
 * Supplies the ActionUrlManager held by the kiosk context. provide() pulls a KioskContext from the
 * injected provider, asks KioskModule for the context's manager, and turns a null result into a
 * NullPointerException with the @Provides message.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActionUrlManagerFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public ActionUrlManagerFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ActionUrlManager provide() {
    return Preconditions.checkNotNull(KioskModule.provideActionUrlManager(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActionUrlManagerFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new ActionUrlManagerFactory(kioskProvider);
  }

  /**
   * Does the same lookup and null check as provide(), but for a caller that already holds a
   * context rather than a provider.
   */
  public static ActionUrlManager provideActionUrlManager(KioskContext kioskContext) {
    return Preconditions.checkNotNull(KioskModule.provideActionUrlManager(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
