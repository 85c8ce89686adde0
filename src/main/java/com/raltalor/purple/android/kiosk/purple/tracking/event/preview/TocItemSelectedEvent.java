package com.raltalor.purple.android.kiosk.purple.tracking.event.preview;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * Analytics event: a page of the preview's table of contents was opened.
 */
public class TocItemSelectedEvent extends ItemEvent {

    public TocItemSelectedEvent(ChannelItem item) {
        super(item);
    }
}
