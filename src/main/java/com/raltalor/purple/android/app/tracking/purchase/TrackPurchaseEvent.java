/*
 * Carries one purchase to the tracking layer as an immutable event, with the event name passed to
 * TrackingEvent and the product, transaction, price and currency held alongside it.
 */
package com.raltalor.purple.android.app.tracking.purchase;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

/**
 * A completed purchase of one product.
 */
public class TrackPurchaseEvent extends TrackingEvent {

    private final String productId;

    private final String transactionId;

    /**
     * Boxed, so a purchase can be tracked without a price, and toString then prints price=null.
     */
    private final Double price;

    private final String currencyCode;

    public TrackPurchaseEvent(String name, String productId, String transactionId, Double price, String currencyCode) {
        super(name);
        this.productId = productId;
        this.transactionId = transactionId;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Appends the purchase fields to the TrackingEvent text, e.g. ...{productId='p1',
     * transactionId='t9', price=1.99, currencyCode='EUR'}.
     */
    @Override
    public String toString() {
        return super.toString() + "{productId='" + productId + "', transactionId='" + transactionId
                + "', price=" + price + ", currencyCode='" + currencyCode + "'}";
    }
}
