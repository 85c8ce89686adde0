/*
 * Exposes the Retrofit-backed entitlement manager under the EntitlementManager interface.
 * provide() takes a RetrofitEntitlementManager from its provider, and
 * KioskModule.provideEntitlementManager returns it unchanged. The instance's lifetime is therefore
 * whatever that provider gives, and a null becomes a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.RetrofitEntitlementManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EntitlementManagerFactory implements Factory {
  private final javax.inject.Provider<RetrofitEntitlementManager> entitlementProvider;

  public EntitlementManagerFactory(javax.inject.Provider<RetrofitEntitlementManager> entitlementProvider) {
    this.entitlementProvider = entitlementProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public EntitlementManager provide() {
    return Preconditions.checkNotNull(KioskModule.provideEntitlementManager(entitlementProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EntitlementManagerFactory create(
      javax.inject.Provider<RetrofitEntitlementManager> entitlementProvider) {
    return new EntitlementManagerFactory(entitlementProvider);
  }
}
