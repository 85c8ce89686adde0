/*
 * Adds to the channel item row the issue_id of the issue it previews; the linked Issue object is
 * held in memory only, set by callers, and neither read from nor written to the row.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

/**
 * The free preview of an issue (table preview_issues).
 */
public class PreviewIssue extends ChannelItem {

    private String issueId;

    /**
     * Not stored.
     */
    private Issue issue;

    public PreviewIssue() {
    }

    public PreviewIssue(ContentValues values) {
        super(values);
        issueId = values.getAsString("issue_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        cv.put("issue_id", issueId);
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }
}
