// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics-impl), not served here: a product action.
package com.google.android.gms.analytics.ecommerce;

/**
 * Only stores its values and lacks Google Analytics' action constants, such as ACTION_PURCHASE.
 */
public class ProductAction {
    private final String action;
    private String transactionId;
    private double transactionRevenue;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        this.transactionRevenue = revenue;
        return this;
    }
}
