/*
 * Passes the Issue whose preview finished to the ItemEvent base constructor; the full issue has
 * its own completion event.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.download;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * The preview of the issue is downloaded.
 */
public class PreviewDownloadCompleteEvent extends ItemEvent {

    public PreviewDownloadCompleteEvent(Issue issue) {
        super(issue);
    }
}
