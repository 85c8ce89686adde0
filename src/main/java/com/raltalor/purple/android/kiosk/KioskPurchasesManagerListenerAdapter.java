/*
 * A no-op base for purchase listeners: each of the ten PurchaseListener callbacks has an empty
 * body. A subclass overrides only the events it handles and can be registered through
 * addPurchaseListener.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.model.network.Subscription;

/**
 * {@link KioskPurchasesManager.PurchaseListener} whose callbacks do nothing; subclasses override
 * the ones they need.
 */
public class KioskPurchasesManagerListenerAdapter implements KioskPurchasesManager.PurchaseListener {

    /**
     * The result type is the network model Subscription, picked by the import, not the entity
     * Subscription used elsewhere in the kiosk API.
     */
    @Override
    public void onPurchaseCompleted(String productId, Subscription result) {
    }

    @Override
    public void onPurchaseFailed(String productId, BillingServiceStrategy.BillingListener.FailureReason reason) {
    }

    @Override
    public void onSubscriptionsVerified() {
    }

    @Override
    public void onSubscriptionCodesChanged() {
    }

    @Override
    public void onInvalidSubscriptionCodes() {
    }

    @Override
    public void onSubscriptionCodeError() {
    }

    @Override
    public void onEntitlementVerified() {
    }

    @Override
    public void onEntitlementForbidden() {
    }

    @Override
    public void onEntitlementError() {
    }

    @Override
    public void onEntitlementGrantsCleared() {
    }
}
