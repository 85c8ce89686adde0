/*
 * Dagger factory that builds a KioskStatePresenter on each get by reading a ContentStore, a
 * ByteStore and an AnalyticsTracker from its providers and passing them to
 * ContentLoaderModule.provideKioskContentLoader; a null result fails the Preconditions check.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskStatePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskContentLoaderFactory implements Factory<KioskStatePresenter> {
  private final ContentLoaderModule module;

  private final Provider<ContentStore> contentSourceProvider;

  /**
   * Supplies the ByteStore argument.
   */
  private final Provider<ByteStore> appProvider;

  /**
   * Supplies the AnalyticsTracker argument.
   */
  private final Provider<AnalyticsTracker> presenterProvider;

  public KioskContentLoaderFactory(ContentLoaderModule module,
      Provider<ContentStore> contentSourceProvider, Provider<ByteStore> appProvider,
      Provider<AnalyticsTracker> presenterProvider) {
    this.module = module;
    this.contentSourceProvider = contentSourceProvider;
    this.appProvider = appProvider;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public KioskStatePresenter get() {
    return createKioskLoader();
  }

  public KioskStatePresenter createKioskLoader() {
    // The three providers are read in argument order on every call, so each get builds a new
    // presenter.
    return Preconditions.checkNotNull(
        module.provideKioskContentLoader(contentSourceProvider.get(), appProvider.get(), presenterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskContentLoaderFactory create(ContentLoaderModule module,
      Provider<ContentStore> contentSourceProvider, Provider<ByteStore> appProvider,
      Provider<AnalyticsTracker> presenterProvider) {
    return new KioskContentLoaderFactory(module, contentSourceProvider, appProvider, presenterProvider);
  }
}
