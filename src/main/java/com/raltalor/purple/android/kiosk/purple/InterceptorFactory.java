/*
 * Supplies an OkHttp Interceptor from KioskModule.provideUserAgentInterceptor, which takes no
 * arguments, so create hands out a single shared factory instance.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

/**
 * {@link u} from {@link KioskModule#provideUserAgentInterceptor}.
 */
public final class InterceptorFactory implements Factory<Interceptor> {
  private static final InterceptorFactory INSTANCE = new InterceptorFactory();

  /**
   * Calls the module method on every invocation and rejects a null result.
   */
  @Override
  public Interceptor get() {
    return Preconditions.checkNotNull(
        KioskModule.provideUserAgentInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static InterceptorFactory create() {
    return INSTANCE;
  }
}
