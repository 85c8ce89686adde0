/*
 * Creates the EntitlementAPI service from the Retrofit instance its provider yields, through
 * KioskModule.provideEntitlementApi. Each provide() call asks Retrofit for a new implementation of
 * the interface, and a null result is rejected.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class EntitlementApiFactory implements Factory {
  private final javax.inject.Provider<Retrofit> retrofitProvider;

  public EntitlementApiFactory(javax.inject.Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public EntitlementAPI provide() {
    return Preconditions.checkNotNull(KioskModule.provideEntitlementApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EntitlementApiFactory create(javax.inject.Provider<Retrofit> retrofitProvider) {
    return new EntitlementApiFactory(retrofitProvider);
  }
}
