package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.u;

/**
 * {@link u} from {@link PurpleKioskModule#provideUserAgentInterceptor}.
 */
public final class InterceptorFactory implements Factory<u> {
  /**
   * There are no dependencies, so one shared instance serves every create() call.
   */
  private static final InterceptorFactory INSTANCE = new InterceptorFactory();

  @Override
  public u get() {
    // Each get() calls provideUserAgentInterceptor again. A null result throws.
    return Preconditions.checkNotNull(
        PurpleKioskModule.provideUserAgentInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static InterceptorFactory create() {
    return INSTANCE;
  }
}
