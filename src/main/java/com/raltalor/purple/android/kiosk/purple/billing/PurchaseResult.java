/*
 * Immutable record of one finished store purchase: the product id, the store's order id and
 * whether it was an in-app item or a subscription.
 */
package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * A purchase the store finished successfully.
 */
public class PurchaseResult {

    private final String productId;
    private final String orderId;
    private final PurchaseKind kind;

    public PurchaseResult(String productId, String orderId, PurchaseKind kind) {
        this.productId = productId;
        this.orderId = orderId;
        this.kind = kind;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseKind getKind() {
        return kind;
    }
}
