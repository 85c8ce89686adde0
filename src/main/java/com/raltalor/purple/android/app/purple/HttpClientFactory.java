/*
 * Builds an OkHttpClient for dependency injection by taking the interceptor set and the logging
 * interceptor from their providers and handing both to PurpleModule.provideHttpClient. Each call
 * to get() or provideOkHttpClient asks both providers again and calls the module method again, so
 * any caching has to happen in the providers or the module.
 */
package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * A creator of instances of {@link OkHttpClient}.
 * <p>
 * Instances should be obtained using {@link HttpClientFactory#create(Provider, Provider)}.
 */
public final class HttpClientFactory implements Factory {
  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public HttpClientFactory(
      Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public Object get() {
    return provideOkHttpClient();
  }

  /**
   * If the module method returns null, this throws a NullPointerException with the given message
   * instead of returning null.
   */
  public OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNull(
        PurpleModule.provideHttpClient(interceptorsProvider.get(), loggingInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpClientFactory create(
      Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new HttpClientFactory(interceptorsProvider, loggingInterceptorProvider);
  }
}
