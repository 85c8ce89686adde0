/*
 * Supplies a FontLoader by taking a ResourceManager from its provider and passing it to
 * PurpleModule.provideFontLoader; a null result becomes a NullPointerException.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatusProvidesFactory implements Factory<FontLoader> {
  private final Provider<ResourceManager> statusProvider;

  public StatusProvidesFactory(Provider<ResourceManager> statusProvider) {
    this.statusProvider = statusProvider;
  }

  @Override
  public FontLoader get() {
    // Nothing is cached between calls, so each get() repeats both steps.
    FontLoader provided = PurpleModule.provideFontLoader(statusProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that matches calling the constructor.
   */
  public static StatusProvidesFactory create(Provider<ResourceManager> statusProvider) {
    return new StatusProvidesFactory(statusProvider);
  }
}
