/*
 * Keeps the started subscription in a final field set once by the constructor. It carries no price
 * or transaction data; SubscriptionPurchaseEvent carries those.
 */
package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

/**
 * Analytics event: a subscription was started.
 */
public class SubscriptionStartEvent extends DetailEvent {

    private final Subscription subscription;

    public SubscriptionStartEvent(Subscription subscription) {
        this.subscription = subscription;
    }
}
