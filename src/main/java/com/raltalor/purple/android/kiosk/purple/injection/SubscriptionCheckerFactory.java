/*
 * Creates SubscriptionChecker instances for Dagger from four providers. The constructor and static
 * create only store them, and each get or createSubscriptionChecker call reads all four providers
 * and builds a new checker. No module is involved and no null check is applied to the result,
 * since a constructor call cannot return null.
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionCheckerFactory implements Factory {

    private final Provider<BillingServiceStrategy> billingServiceStrategyProvider;

    private final Provider<CommonsStore> persistentStoreProvider;

    private final Provider<ConnectivityService> connectivityCheckerProvider;

    private final Provider<SubscriptionAPI> subscriptionApiProvider;

    public SubscriptionCheckerFactory(final Provider<BillingServiceStrategy> billingServiceStrategyProvider, final Provider<CommonsStore> persistentStoreProvider, final Provider<ConnectivityService> connectivityCheckerProvider, final Provider<SubscriptionAPI> subscriptionApiProvider) {
        this.billingServiceStrategyProvider = billingServiceStrategyProvider;
        this.persistentStoreProvider = persistentStoreProvider;
        this.connectivityCheckerProvider = connectivityCheckerProvider;
        this.subscriptionApiProvider = subscriptionApiProvider;
    }

    @Override
    public Object get() {
        return this.createSubscriptionChecker();
    }

    public SubscriptionChecker createSubscriptionChecker() {
        // Providers are queried left to right, billing strategy, store, connectivity, then API; an
        // exception from any of them stops creation.
        final SubscriptionChecker result = new SubscriptionChecker(this.billingServiceStrategyProvider.get(), this.persistentStoreProvider.get(), this.connectivityCheckerProvider.get(), this.subscriptionApiProvider.get());
        return result;
    }

    public static SubscriptionCheckerFactory create(final Provider<BillingServiceStrategy> billingServiceStrategyProvider, final Provider<CommonsStore> persistentStoreProvider, final Provider<ConnectivityService> connectivityCheckerProvider, final Provider<SubscriptionAPI> subscriptionApiProvider) {
        return new SubscriptionCheckerFactory(billingServiceStrategyProvider, persistentStoreProvider, connectivityCheckerProvider, subscriptionApiProvider);
    }

}
