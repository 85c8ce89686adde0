package com.raltalor.purple.android.kiosk.purple.tracking.event.preview;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * Analytics event: the table of contents of a downloaded issue was shown.
 */
public class IssueTocShownEvent extends ItemEvent {

    public IssueTocShownEvent(ChannelItem item) {
        super(item);
    }
}
