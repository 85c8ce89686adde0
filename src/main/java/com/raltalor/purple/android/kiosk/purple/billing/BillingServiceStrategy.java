package com.raltalor.purple.android.kiosk.purple.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * Defines the API for a billing service strategy needed to check availability of the in-app item
 * purchases. Also allows to start purchases and retrieve price data from the store for the available
 * item in a purchase.
 */
public interface BillingServiceStrategy {
    /**
     * Retrieve the price for a single product, if the availability can be checked.
     *
     * @param productId the product id to retrieve the price for
     * @param kind      the kind of the product (subscription or single purchase)
     * @param listener  {@link PricesListener} which will be called when data is available
     */
    void getPrice(String productId, PurchaseKind kind, PricesListener listener);

    /**
     * Retrieve the latest price for multiple products, if the availability can be checked.
     *
     * @param productIds the product ids to retrieve the prices for
     * @param kind       the kind of the product (subscription or single purchase)
     * @param listener   {@link PricesListener} which will be called when data is available
     */
    void getPrices(List<String> productIds, PurchaseKind kind, PricesListener listener);

    /**
     * Returns an Observable that emits each restored purchase and then completes. The Google
     * implementation returns the list it last saved when there is no connection, and emits nothing
     * once setup has finished unsuccessfully.
     */
    Observable<RestoredPurchase> restorePurchases();

    /**
     * Starts an "inapp" purchase flow.
     *
     * @param activity  the activity, for which a result will be returned, if the purchase flow is completed
     * @param productId the product id to for which to start purchase
     */
    void purchase(Activity activity, String productId);

    /**
     * Starts a subscription purchase flow.
     *
     * @param activity  the activity, for which a result will be returned, if the purchase flow is completed
     * @param productId the product id to for which to start subscription
     */
    void subscribe(Activity activity, String productId);

    /**
     * Initializes the purchasing mechanism. This method must be called to invoke {@link BillingListener#onSetupFinished(boolean)}
     *
     * @param context         the application context to be used
     * @param billingListener {@link BillingListener} which will be called when the set up process is finished
     */
    void init(Context context, BillingListener billingListener);

    /**
     * Handles the activity results so the IAB helper can finalize the purchasing procedure.
     *
     * @param requestCode the request code of the result
     * @param resultCode  the code with which the result was returned
     * @param data        the data which was delivered along with the result
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Return PurchaseData needed to validate the purchase.
     *
     * @param productId the ID of the purchased product.
     * @return Map containing the data needed for the receipt validation API.
     */
    Map<String, String> getPurchaseData(String productId);

    /**
     * Short identifier of the strategy. The Google implementation always returns "google".
     */
    String getName();

    /**
     * Interface for defining the callback when {@link BillingServiceStrategy#init(Context, BillingListener)} methods was called.
     */
    interface BillingListener {
        /**
         * Will be called when the setup of the billing service is finished and
         * the pending requests, if there are any, will be processed
         *
         * @param setupSuccess whether the setup was successful
         */
        void onSetupFinished(boolean setupSuccess);

        /**
         * Will be called when a purchase is initiated but was not successful
         *
         * @param productId     the product id for which a purchase flow was initiated
         * @param failureReason the reason of purchase failure
         */
        void onPurchaseFailed(String productId, FailureReason failureReason);

        /**
         * Will be called when a purchase is finished successfully.
         *
         * @param purchase the purchase data of the product which was successfully purchased
         */
        void onPurchased(PurchaseResult purchase);

        /**
         * Reasons passed to onPurchaseFailed. Causes that the strategy does not map to a specific
         * value are reported as UNKNOWN.
         */
        enum FailureReason {
            CANCELLED,
            BILLING_UNAVAILABLE,
            UNKNOWN
        }
    }

    /**
     * Interface for defining the callback when {@link BillingServiceStrategy#getPrice(String, PurchaseKind, PricesListener)}
     * or {@link BillingServiceStrategy#getPrices(List, PurchaseKind, PricesListener)} methods were called.
     */
    interface PricesListener {
        /**
         * Will be called when the currently available prices are received, if available.
         *
         * @param productDetailsMap map of product details for each product for which the prices
         *                          were requested.
         */
        void onPricesReceived(Map<String, ProductDetails> productDetailsMap);
    }

    /**
     * Price data for one product, as delivered in the map passed to
     * PricesListener#onPricesReceived. When billing is unavailable, that map is empty rather than
     * null.
     */
    interface ProductDetails {
        /**
         * Returns the price amount
         *
         * @return the price amount
         */
        Double getAmount();

        /**
         * Returns the formatted (localized) price.
         *
         * @return the formatted price, which can presented to the user
         */
        String getFormattedPrice();

        /**
         * Returns the price currency
         *
         * @return the currency of the price
         */
        String getCurrency();
    }
}
