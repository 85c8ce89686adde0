/*
 * Supplies a KioskAPI by passing the Retrofit instance from the injected provider to
 * KioskModule.provideKioskApi and null-checking the outcome.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * {@link KioskAPI} from {@link KioskModule#provideKioskApi}.
 */
public final class KioskApiFactory implements Factory<KioskAPI> {
  /**
   * Whoever calls create decides which Retrofit binding feeds this provider; in this package both
   * RetrofitFactory2 and RetrofitSerializerFactory produce a Retrofit.
   */
  private final Provider<Retrofit> retrofitProvider;

  public KioskApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public KioskAPI get() {
    return Preconditions.checkNotNull(
        KioskModule.provideKioskApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new KioskApiFactory(retrofitProvider);
  }
}
