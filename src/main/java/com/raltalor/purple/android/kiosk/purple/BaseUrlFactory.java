/*
 * Supplies the service base URL. provide() gets the KioskConfig from its provider and lets
 * KioskModule.provideBaseUrl parse it into an HttpUrl, checking the result for null.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;

public final class BaseUrlFactory implements Factory {
  private final javax.inject.Provider<KioskConfig> settingsProvider;

  public BaseUrlFactory(javax.inject.Provider<KioskConfig> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public HttpUrl provide() {
    // Parsing runs on every call, so a malformed configured URL surfaces here as an
    // IllegalArgumentException from HttpUrl.get.
    return Preconditions.checkNotNull(KioskModule.provideBaseUrl(settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BaseUrlFactory create(javax.inject.Provider<KioskConfig> settingsProvider) {
    return new BaseUrlFactory(settingsProvider);
  }
}
