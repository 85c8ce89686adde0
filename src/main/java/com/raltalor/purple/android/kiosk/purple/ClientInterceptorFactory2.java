/*
 * Supplies an OkHttpClient that KioskModule.provideOkHttpClient builds from two inputs: the set of
 * interceptors and the HTTP logging interceptor. Both providers are read on each get call in that
 * order, and the result is null-checked before it is returned.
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
 * {@link KioskModule#provideOkHttpClient(Set, HttpLoggingInterceptor)}.
 */
public final class ClientInterceptorFactory2 implements Factory<OkHttpClient> {
  /**
   * Resolved as a whole Set on each get call; an empty set is passed to provideOkHttpClient
   * unchanged.
   */
  private final Provider<Set<Interceptor>> interceptorsProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public ClientInterceptorFactory2(Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.interceptorsProvider = interceptorsProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        KioskModule
            .provideOkHttpClient(interceptorsProvider.get(), loggingInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ClientInterceptorFactory2 create(Provider<Set<Interceptor>> interceptorsProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new ClientInterceptorFactory2(interceptorsProvider, loggingInterceptorProvider);
  }
}
