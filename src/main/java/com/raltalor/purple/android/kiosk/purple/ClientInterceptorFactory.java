/*
 * Wraps the HttpConfig from its provider in a header interceptor through
 * KioskModule.provideHeaderInterceptor. As a result, each provide() call yields a new Interceptor,
 * and a null result is rejected with a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.http.HttpConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ClientInterceptorFactory implements Factory {
  /**
   * Yields the HttpConfig that the new interceptor is built from, not an interceptor itself.
   */
  private final javax.inject.Provider<HttpConfig> headerInterceptorProvider;

  public ClientInterceptorFactory(javax.inject.Provider<HttpConfig> headerInterceptorProvider) {
    this.headerInterceptorProvider = headerInterceptorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public Interceptor provide() {
    return Preconditions.checkNotNull(KioskModule.provideHeaderInterceptor(headerInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ClientInterceptorFactory create(
      javax.inject.Provider<HttpConfig> headerInterceptorProvider) {
    return new ClientInterceptorFactory(headerInterceptorProvider);
  }
}
