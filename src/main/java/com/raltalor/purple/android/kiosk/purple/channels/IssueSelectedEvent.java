/*
 * An immutable event that a view holder posts on the event bus when its card is tapped, carrying
 * the bound issue.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

public class IssueSelectedEvent {

    private final Issue issue;

    public IssueSelectedEvent(final Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() {
        return issue;
    }
}
