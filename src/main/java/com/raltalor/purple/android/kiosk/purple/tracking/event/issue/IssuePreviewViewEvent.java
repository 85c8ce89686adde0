package com.raltalor.purple.android.kiosk.purple.tracking.event.issue;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the preview of an issue was shown.
 */
public class IssuePreviewViewEvent extends ItemEvent {

    public IssuePreviewViewEvent(Issue item) {
        super(item);
    }
}
