package com.raltalor.purple.android.kiosk.purple.tracking.event.preview;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

/**
 * Analytics event: the table of contents of an issue's preview was shown.
 */
public class PreviewTocShownEvent extends ItemEvent {

    public PreviewTocShownEvent(Issue item) {
        super(item);
    }
}
