/*
 * Supplies the ContentManager owned by the kiosk context. provide() reads the context from its
 * provider, while the static provideContentStore takes a context directly. Both go through
 * KioskModule.provideContentStore and turn a null manager into a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentStoreFactory implements Factory {
  private final javax.inject.Provider<KioskContext> kioskProvider;

  public ContentStoreFactory(javax.inject.Provider<KioskContext> kioskProvider) {
    this.kioskProvider = kioskProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ContentManager provide() {
    return Preconditions.checkNotNull(KioskModule.provideContentStore(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentStoreFactory create(javax.inject.Provider<KioskContext> kioskProvider) {
    return new ContentStoreFactory(kioskProvider);
  }

  public static ContentManager provideContentStore(KioskContext kioskContext) {
    return Preconditions.checkNotNull(KioskModule.provideContentStore(kioskContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
