/*
 * Carries only the bought issue, which is passed to the ItemEvent constructor. It holds no price
 * or transaction data, unlike IssuePurchaseEvent.
 */
package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: an issue was bought.
 */
public class IssuePurchasedEvent extends ItemEvent {

    public IssuePurchasedEvent(Issue issue) {
        super(issue);
    }
}
