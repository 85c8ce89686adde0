/*
 * Revenue record for one issue purchase. The issue goes to ItemEvent, and the transaction id,
 * price and currency are kept in final fields. price is a boxed Double, so null can be passed for
 * it.
 */
package com.raltalor.purple.android.kiosk.purple.tracking.events.revenue;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: revenue of an issue purchase.
 */
public class IssuePurchaseEvent extends ItemEvent {

    private final String transactionId;
    private final Double price;
    private final String currency;

    public IssuePurchaseEvent(Issue issue, String transactionId, Double price, String currency) {
        super(issue);
        this.transactionId = transactionId;
        this.price = price;
        this.currency = currency;
    }
}
