/*
 * Revenue record for one subscription purchase, the counterpart of IssuePurchaseEvent. The
 * DetailEvent constructor is called without arguments, so the subscription is kept in its own
 * final field. It sits beside the transaction id, price and currency, all set once by the
 * constructor. price is a boxed Double, so null can be passed for it.
 */
package com.raltalor.purple.android.kiosk.purple.tracking.events.revenue;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

/**
 * Analytics event: revenue of a subscription purchase.
 */
public class SubscriptionPurchaseEvent extends DetailEvent {

    private final Subscription subscription;
    private final String transactionId;
    private final Double price;
    private final String currency;

    public SubscriptionPurchaseEvent(Subscription subscription, String transactionId, Double price, String currency) {
        this.subscription = subscription;
        this.transactionId = transactionId;
        this.price = price;
        this.currency = currency;
    }
}
