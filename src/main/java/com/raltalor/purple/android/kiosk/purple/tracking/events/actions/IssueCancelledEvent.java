package com.raltalor.purple.android.kiosk.purple.tracking.events.actions;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the purchase of an issue was cancelled.
 */
public class IssueCancelledEvent extends ItemEvent {

    public IssueCancelledEvent(Issue issue) {
        super(issue);
    }
}
