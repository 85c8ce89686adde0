/*
 * Supplies the AuthTokenInterceptor built by KioskModule. The interceptor receives the entitlement
 * manager only as a lazy handle rather than as an instance, and a null interceptor is rejected
 * with a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class EntitlementInterceptorFactory implements Factory {
  private final javax.inject.Provider<EntitlementManager> entitlementManagerProvider;

  public EntitlementInterceptorFactory(javax.inject.Provider<EntitlementManager> entitlementManagerProvider) {
    this.entitlementManagerProvider = entitlementManagerProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public Interceptor provide() {
    // DoubleCheck.lazy wraps the provider, so no EntitlementManager is created while the
    // interceptor is built. The manager is fetched on the first Lazy.get(), and that same instance
    // is returned on every later call.
    return Preconditions.checkNotNull(KioskModule.provideEntitlementInterceptor(DoubleCheck.lazy(entitlementManagerProvider)), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EntitlementInterceptorFactory create(
      javax.inject.Provider<EntitlementManager> entitlementManagerProvider) {
    return new EntitlementInterceptorFactory(entitlementManagerProvider);
  }
}
