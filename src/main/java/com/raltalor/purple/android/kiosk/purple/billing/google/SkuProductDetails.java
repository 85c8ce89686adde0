/*
 * Adapts the store's SkuDetails to the billing strategy's ProductDetails. Each getter delegates to
 * the wrapped details; only the amount is converted.
 */
package com.raltalor.purple.android.kiosk.purple.billing.google;

import com.github.jberkel.pay.me.model.SkuDetails;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

/**
 * Product details read from the store's {@link SkuDetails}.
 */
public class SkuProductDetails implements BillingServiceStrategy.ProductDetails {

    private final SkuDetails details;

    public SkuProductDetails(SkuDetails details) {
        this.details = details;
    }

    @Override
    public Double getAmount() {
        // The store gives prices in micro-units, so dividing by one million gives the amount:
        // 4990000 micros become 4.99. The double literal makes this a floating-point division.
        return details.getPriceAmountMicros() / 1000000d;
    }

    @Override
    public String getFormattedPrice() {
        return details.getPrice();
    }

    @Override
    public String getCurrency() {
        return details.getPriceCurrencyCode();
    }
}
