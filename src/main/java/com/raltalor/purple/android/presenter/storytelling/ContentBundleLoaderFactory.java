/*
 * Dagger factory that builds a FileCache on each get by passing the KioskSettings from its
 * provider to ContentLoaderModule.provideContentLoader, failing through Preconditions when the
 * module returns null.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.kiosk.KioskSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentBundleLoaderFactory implements Factory<FileCache> {
  private final ContentLoaderModule module;

  private final Provider<KioskSettings> kioskProvider;

  public ContentBundleLoaderFactory(ContentLoaderModule module,
      Provider<KioskSettings> kioskProvider) {
    this.module = module;
    this.kioskProvider = kioskProvider;
  }

  @Override
  public FileCache get() {
    return createContentBundleLoader();
  }

  public FileCache createContentBundleLoader() {
    // The settings provider is queried on every call, so each get yields a new FileCache.
    return Preconditions.checkNotNull(
        module.provideContentLoader(kioskProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentBundleLoaderFactory create(ContentLoaderModule module,
      Provider<KioskSettings> kioskProvider) {
    return new ContentBundleLoaderFactory(module, kioskProvider);
  }
}
