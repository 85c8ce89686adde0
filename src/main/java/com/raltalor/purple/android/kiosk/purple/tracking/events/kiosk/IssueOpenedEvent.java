package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: an issue was opened from the kiosk.
 */
public class IssueOpenedEvent extends ItemEvent {

    public IssueOpenedEvent(Issue issue) {
        super(issue);
    }
}
