/*
 * Supplies an HttpLoggingInterceptor set up from the app configuration. The AppConfig is read from
 * its provider on every request and passed to PurpleModule.provideLoggingInterceptor, whose result
 * is returned.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * A creator of instances of {@link HttpLoggingInterceptor}.
 * <p>
 * Instances should be obtained using {@link LoggingInterceptorFactory#create(Provider)}.
 */
public final class LoggingInterceptorFactory implements Factory {
  private final Provider<AppConfig> configProvider;

  public LoggingInterceptorFactory(Provider<AppConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public Object get() {
    return provideHttpLoggingInterceptor();
  }

  /**
   * Dagger's checkNotNull throws a NullPointerException with the message when the module returns
   * null, so callers never receive null.
   */
  public HttpLoggingInterceptor provideHttpLoggingInterceptor() {
    return Preconditions.checkNotNull(
        PurpleModule.provideLoggingInterceptor(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoggingInterceptorFactory create(Provider<AppConfig> configProvider) {
    return new LoggingInterceptorFactory(configProvider);
  }
}
