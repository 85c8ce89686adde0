/*
 * Supplies the billing strategy. provide() passes the Application from its provider to
 * KioskModule.provideBillingStrategy, which instantiates the class named in the app resources.
 * Each call builds a new instance, and a class that cannot be loaded surfaces as an
 * IllegalStateException from the module.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingStrategyFactory implements Factory {
  private final javax.inject.Provider<Application> applicationProvider;

  public BillingStrategyFactory(javax.inject.Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public BillingServiceStrategy provide() {
    return Preconditions.checkNotNull(KioskModule.provideBillingStrategy(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BillingStrategyFactory create(javax.inject.Provider<Application> applicationProvider) {
    return new BillingStrategyFactory(applicationProvider);
  }
}
