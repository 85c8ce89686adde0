/*
 * Dagger factory that yields the ContentStore by passing the FileCache from its provider to
 * ContentLoaderModule.provideContentSource, which returns that cache, so get returns whatever the
 * FileCache provider gives; a null result fails the Preconditions check.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.content.ContentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentSourceFactory implements Factory<ContentStore> {
  private final ContentLoaderModule module;

  private final Provider<FileCache> loaderProvider;

  public ContentSourceFactory(ContentLoaderModule module,
      Provider<FileCache> loaderProvider) {
    this.module = module;
    this.loaderProvider = loaderProvider;
  }

  @Override
  public ContentStore get() {
    return createContentSource();
  }

  public ContentStore createContentSource() {
    return Preconditions.checkNotNull(
        module.provideContentSource(loaderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentSourceFactory create(ContentLoaderModule module,
      Provider<FileCache> loaderProvider) {
    return new ContentSourceFactory(module, loaderProvider);
  }
}
