/*
 * Supplies the HttpLoggingInterceptor that KioskModule.provideLoggingInterceptor builds from the
 * KioskConfig obtained at get time, and null-checks the result.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * {@link HttpLoggingInterceptor} from {@link KioskModule#provideLoggingInterceptor}.
 */
public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  /**
   * The interceptor produced here is the type that ClientInterceptorFactory2 and
   * OkHttpClientFactory accept as their logging input.
   */
  private final Provider<KioskConfig> kioskConfigProvider;

  public LoggingInterceptorFactory(Provider<KioskConfig> kioskConfigProvider) {
    this.kioskConfigProvider = kioskConfigProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return Preconditions.checkNotNull(
        KioskModule.provideLoggingInterceptor(kioskConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoggingInterceptorFactory create(Provider<KioskConfig> kioskConfigProvider) {
    return new LoggingInterceptorFactory(kioskConfigProvider);
  }
}
