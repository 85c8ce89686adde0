package com.raltalor.purple.android.kiosk.purple.billing;

/**
 * A purchase the store reports as owned; stored as JSON for offline restores.
 */
public class RestoredPurchase {

    private final String productId;
    private final PurchaseType type;

    public RestoredPurchase(String productId, PurchaseType type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseType getType() {
        return type;
    }
}
