package com.raltalor.purple.android.kiosk.purple.tracking.events.purchase;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the purchase screen of an issue was shown.
 */
public class PurchaseViewEvent extends ItemEvent {

    public PurchaseViewEvent(Issue issue) {
        super(issue);
    }
}
