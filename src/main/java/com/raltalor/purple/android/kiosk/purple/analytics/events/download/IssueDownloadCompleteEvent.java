/*
 * Passes the fully downloaded Issue to the ItemEvent base constructor; unlike the preview event,
 * it reports the complete issue.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.download;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * The full issue is downloaded.
 */
public class IssueDownloadCompleteEvent extends ItemEvent {

    public IssueDownloadCompleteEvent(Issue issue) {
        super(issue);
    }
}
