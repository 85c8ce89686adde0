package com.raltalor.purple.android.kiosk.purple.tracking.events.issue;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the stored version of an issue was opened instead of updating it.
 */
public class OpenIssueEvent extends ItemEvent {

    public OpenIssueEvent(Issue issue) {
        super(issue);
    }
}
