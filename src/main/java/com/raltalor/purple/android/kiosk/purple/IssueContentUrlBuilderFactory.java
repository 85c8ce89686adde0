/*
 * Supplies IssueUriFactory instances through the Dagger Factory interface. The module and four
 * providers are stored at construction and are not read until get() runs. Each get() then takes
 * one object from each provider, passes them to
 * PurpleIssueContentUrlBuilderModule.provideIssueContentUrlBuilder, and rejects a null result, so
 * each call uses whatever the providers hand out at that moment.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory that builds an IssueUriFactory through PurpleIssueContentUrlBuilderModule.
 */
public final class IssueContentUrlBuilderFactory implements Factory<IssueUriFactory> {
  private final PurpleIssueContentUrlBuilderModule module;

  private final Provider<KioskPurchasesManager> kioskPurchasesManagerProvider;

  /**
   * Supplies the HttpConfig that becomes the second argument to the module, from which the content
   * builder starts each URI.
   */
  private final Provider<HttpConfig> purpleManagerRequestUrlBuilderProvider;

  private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

  private final Provider<EntitlementManager> entitlementManagerProvider;

  public IssueContentUrlBuilderFactory(
      PurpleIssueContentUrlBuilderModule module,
      Provider<KioskPurchasesManager> kioskPurchasesManagerProvider,
      Provider<HttpConfig> purpleManagerRequestUrlBuilderProvider,
      Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<EntitlementManager> entitlementManagerProvider) {
    this.module = module;
    this.kioskPurchasesManagerProvider = kioskPurchasesManagerProvider;
    this.purpleManagerRequestUrlBuilderProvider = purpleManagerRequestUrlBuilderProvider;
    this.billingServiceStrategyProvider = billingServiceStrategyProvider;
    this.entitlementManagerProvider = entitlementManagerProvider;
  }

  @Override
  public IssueUriFactory get() {
    // Providers are read in argument order on every call, with nothing cached here.
    // Preconditions.checkNotNull throws NullPointerException with the given message if the module
    // returns null, but the shown module method always returns a new PurpleIssueContentUrlBuilder.
    return Preconditions.checkNotNull(
        module.provideIssueContentUrlBuilder(
            kioskPurchasesManagerProvider.get(),
            purpleManagerRequestUrlBuilderProvider.get(),
            billingServiceStrategyProvider.get(),
            entitlementManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the constructor that performs no checks, so a null provider only shows up
   * as a NullPointerException when get() is called.
   */
  public static IssueContentUrlBuilderFactory create(
      PurpleIssueContentUrlBuilderModule module,
      Provider<KioskPurchasesManager> kioskPurchasesManagerProvider,
      Provider<HttpConfig> purpleManagerRequestUrlBuilderProvider,
      Provider<BillingServiceStrategy> billingServiceStrategyProvider,
      Provider<EntitlementManager> entitlementManagerProvider) {
    return new IssueContentUrlBuilderFactory(
        module,
        kioskPurchasesManagerProvider,
        purpleManagerRequestUrlBuilderProvider,
        billingServiceStrategyProvider,
        entitlementManagerProvider);
  }
}
