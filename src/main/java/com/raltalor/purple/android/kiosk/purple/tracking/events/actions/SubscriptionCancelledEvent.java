/*
 * Keeps the cancelled subscription in a final field set once by the constructor. The field sits
 * next to DetailEvent, whose constructor is called without arguments.
 */
package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

/**
 * Analytics event: the purchase of a subscription was cancelled.
 */
public class SubscriptionCancelledEvent extends DetailEvent {

    private final Subscription subscription;

    public SubscriptionCancelledEvent(Subscription subscription) {
        this.subscription = subscription;
    }
}
