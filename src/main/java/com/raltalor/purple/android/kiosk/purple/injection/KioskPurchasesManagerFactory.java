/*
 * Builds a KioskPurchasesManager on demand for Dagger. The constructor and the static create
 * method only store a PurplePurchaseModule and eight providers, and nothing is resolved until get
 * or createKioskPurchasesManager runs. Each such call asks every provider for a value and passes
 * them, in order, to provideKioskPurchasesManager, so a new manager is built per call unless a
 * caller keeps the result. A null from the module is rejected by Preconditions.checkNotNull, which
 * throws a NullPointerException carrying the given message.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.app.Application;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class KioskPurchasesManagerFactory implements Factory {

    private final PurplePurchaseModule module;

    private final Provider<Application> contextProvider;

    private final Provider<KioskConfig> kioskConfigurationManagerProvider;

    private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

    private final Provider<SubscriptionChecker> subscriptionCheckerProvider;

    private final Provider<AndroidStatusSource> persistentDataServiceProvider;

    private final Provider<EntitlementManager> entitlementManagerProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<KioskListener> kioskTrackingServiceProvider;

    public KioskPurchasesManagerFactory(final PurplePurchaseModule module, final Provider<Application> contextProvider, final Provider<KioskConfig> kioskConfigurationManagerProvider, final Provider<BillingServiceStrategy> billingServiceStrategyProvider, final Provider<SubscriptionChecker> subscriptionCheckerProvider, final Provider<AndroidStatusSource> persistentDataServiceProvider, final Provider<EntitlementManager> entitlementManagerProvider, final Provider<EventBus> eventBusProvider, final Provider<KioskListener> kioskTrackingServiceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.kioskConfigurationManagerProvider = kioskConfigurationManagerProvider;
        this.billingServiceStrategyProvider = billingServiceStrategyProvider;
        this.subscriptionCheckerProvider = subscriptionCheckerProvider;
        this.persistentDataServiceProvider = persistentDataServiceProvider;
        this.entitlementManagerProvider = entitlementManagerProvider;
        this.eventBusProvider = eventBusProvider;
        this.kioskTrackingServiceProvider = kioskTrackingServiceProvider;
    }

    /**
     * Dagger's raw Factory interface returns Object, so this only forwards to the typed builder;
     * callers that need the type can call createKioskPurchasesManager directly.
     */
    @Override
    public Object get() {
        return this.createKioskPurchasesManager();
    }

    public KioskPurchasesManager createKioskPurchasesManager() {
        // Java evaluates the arguments left to right, so the providers are queried in field order,
        // context first and tracking listener last; a provider that throws stops the build before
        // the module is called.
        final KioskPurchasesManager result = Preconditions.checkNotNull(this.module.provideKioskPurchasesManager(this.contextProvider.get(), this.kioskConfigurationManagerProvider.get(), this.billingServiceStrategyProvider.get(), this.subscriptionCheckerProvider.get(), this.persistentDataServiceProvider.get(), this.entitlementManagerProvider.get(), this.eventBusProvider.get(), this.kioskTrackingServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    /**
     * Static entry point equivalent to the constructor; it does not resolve any provider.
     */
    public static KioskPurchasesManagerFactory create(final PurplePurchaseModule module, final Provider<Application> contextProvider, final Provider<KioskConfig> kioskConfigurationManagerProvider, final Provider<BillingServiceStrategy> billingServiceStrategyProvider, final Provider<SubscriptionChecker> subscriptionCheckerProvider, final Provider<AndroidStatusSource> persistentDataServiceProvider, final Provider<EntitlementManager> entitlementManagerProvider, final Provider<EventBus> eventBusProvider, final Provider<KioskListener> kioskTrackingServiceProvider) {
        return new KioskPurchasesManagerFactory(module, contextProvider, kioskConfigurationManagerProvider, billingServiceStrategyProvider, subscriptionCheckerProvider, persistentDataServiceProvider, entitlementManagerProvider, eventBusProvider, kioskTrackingServiceProvider);
    }

}
