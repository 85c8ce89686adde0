package com.raltalor.purple.android.kiosk.purple.events.kiosk.issue;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the user deleted the content of an issue.
 */
public class IssueDeletedEvent extends ItemEvent {

    public IssueDeletedEvent(Issue issue) {
        super(issue);
    }
}
