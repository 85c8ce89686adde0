/*
 * Supplies a SubscriptionAPI by passing the Retrofit from the injected provider to
 * KioskModule.provideSubscriptionApi and null-checking the result.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * {@link SubscriptionAPI} from {@link KioskModule#provideSubscriptionApi}.
 */
public final class SubscriptionApiFactory implements Factory<SubscriptionAPI> {
  private final Provider<Retrofit> retrofitProvider;

  public SubscriptionApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SubscriptionAPI get() {
    // The provider is read on every call, and a null from the module method throws
    // NullPointerException with the message below instead of being returned.
    return Preconditions.checkNotNull(
        KioskModule.provideSubscriptionApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SubscriptionApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new SubscriptionApiFactory(retrofitProvider);
  }
}
