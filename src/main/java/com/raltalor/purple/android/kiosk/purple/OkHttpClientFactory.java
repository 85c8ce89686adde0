/*
 * Supplies an OkHttpClient from KioskModule.provideAuthenticatedClient, which takes the
 * interceptor set, the logging interceptor and the KioskConfig. All three providers are read on
 * each get call, left to right in that order, and a null client raises NullPointerException. It
 * yields the same OkHttpClient type as ClientInterceptorFactory2, but through a different module
 * method that also receives the configuration.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * {@link x} from
 * {@link KioskModule#provideAuthenticatedClient}.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  /**
   * This third input is what sets the call apart from provideOkHttpClient, which takes only the
   * first two.
   */
  private final Provider<KioskConfig> kioskConfigProvider;

  public OkHttpClientFactory(Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<KioskConfig> kioskConfigProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.kioskConfigProvider = kioskConfigProvider;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideAuthenticatedClient(interceptorsProvider.get(), loggingInterceptorProvider.get(), kioskConfigProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(
      Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<KioskConfig> kioskConfigProvider) {
    return new OkHttpClientFactory(interceptorsProvider, loggingInterceptorProvider, kioskConfigProvider);
  }
}
