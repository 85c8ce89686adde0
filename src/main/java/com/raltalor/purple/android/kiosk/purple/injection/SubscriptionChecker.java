/*
 * Asks a remote subscription API whether a product's subscription is active, and keeps the last
 * successful answer per product as JSON in a string store under the key "sub" plus the product id.
 * All requests go through requestSubscriptionStatus, which serves from that cache when offline or
 * when the call itself fails, and turns non-successful HTTP responses into SubscriptionException
 * subtypes. The request map comes from a SubscriptionRequest with "providerType" added;
 * checkSubscription builds it from the BillingServiceStrategy and also adds "productId".
 */
package com.raltalor.purple.android.kiosk.purple.injection;

import android.text.TextUtils;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.settings.CommonsStore;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.network.Subscription;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import io.reactivex.Single;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class SubscriptionChecker {

    private static final Logger logger = LoggerFactory.getLogger(SubscriptionChecker.class);

    private final BillingServiceStrategy billingServiceStrategy;

    private final CommonsStore persistentStore;

    private final ConnectivityService connectivityChecker;

    private final SubscriptionAPI subscriptionApi;

    public SubscriptionChecker(BillingServiceStrategy billingServiceStrategy,
                               CommonsStore persistentStore,
                               ConnectivityService connectivityChecker,
                               SubscriptionAPI subscriptionApi) {
        this.billingServiceStrategy = billingServiceStrategy;
        this.persistentStore = persistentStore;
        this.connectivityChecker = connectivityChecker;
        this.subscriptionApi = subscriptionApi;
    }

    /**
     * The request's own map is modified: providerType is put into it before it is sent.
     */
    public Single<Response<Subscription>> checkSubscriptionWithParams(String productId, SubscriptionRequest params) {
        return requestSubscriptionStatus(productId, withProviderType(params));
    }

    public Single<Response<Subscription>> checkSubscription(String productId) {
        final Map<String, String> params = billingServiceStrategy.getPurchaseData(productId);
        final String providerType = billingServiceStrategy.getName();
        // The map returned by getPurchaseData receives providerType and then productId directly,
        // so both keys are present in what is sent.
        Map<String, String> withProviderType = withProviderType(new SubscriptionRequest(params, providerType));
        withProviderType.put("productId", productId);
        return requestSubscriptionStatus(productId, withProviderType);
    }

    private Map<String, String> withProviderType(SubscriptionRequest params) {
        final Map<String, String> appended = params.params;
        appended.put("providerType", params.providerType);
        return appended;
    }

    private Single<Response<Subscription>> requestSubscriptionStatus(String productId, Map<String, String> params) {
        // When offline no request is made: a cached subscription becomes a success response,
        // otherwise OfflineError is emitted.
        if (!connectivityChecker.isConnected()) {
            return getCachedOrFallback(productId, SubscriptionException.createOfflineError());
        }
        return subscriptionApi.checkSubscriptionStatus(params)
                .doOnSuccess(response -> {
                    if (response.isSuccessful()) {
                        cacheSubscription(response.body(), productId);
                    }
                })
                .onErrorResumeNext(throwable -> {
                    logger.warn("Error during subscription request: {} - using fallback if available", throwable.getMessage());
                    return getCachedOrFallback(productId, SubscriptionException.createUnknownError());
                })
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        return Single.just(response);
                    } else {
                        // A non-successful status never falls back to the cache: 402 or 403 yields
                        // ForbiddenError, anything else, such as 500, yields UnknownError.
                        switch (response.code()) {
                            case 403:
                            case 402:
                                return Single.error(SubscriptionException.createForbiddenError());
                            default:
                                return Single.error(SubscriptionException.createUnknownError());
                        }
                    }
                });
    }

    /**
     * A missing or empty stored string yields null, which callers treat as no cache; otherwise the
     * stored JSON is parsed.
     */
    Subscription getCachedSubscription(String productId) {
        final String subDetailStringKey = "sub".concat(productId);
        final String cachedSubScriptionString = persistentStore.getString(subDetailStringKey, null);
        if (TextUtils.isEmpty(cachedSubScriptionString)) {
            return null;
        } else {
            return Subscription.parse(cachedSubScriptionString);
        }
    }

    void cacheSubscription(final Subscription subscription, final String productId) {
        // Overwrites any earlier entry for the product, so only the latest successful answer is
        // kept.
        persistentStore.putString("sub".concat(productId), subscription.toJson());
    }

    /**
     * Shared by the offline and call-failure paths; the passed exception is used only when nothing
     * is cached.
     */
    private Single<Response<Subscription>> getCachedOrFallback(final String productId, final SubscriptionException fallback) {
        final Subscription cached = getCachedSubscription(productId);
        if (cached != null) {
            return Single.just(Response.success(cached));
        } else {
            return Single.error(fallback);
        }
    }

    public static class SubscriptionRequest {
        /**
         * Held by reference, not copied, so withProviderType writes into the caller's map.
         */
        private final Map<String, String> params;
        private final String providerType;

        public SubscriptionRequest(Map<String, String> params, String providerType) {
            this.params = params;
            this.providerType = providerType;
        }
    }
}
