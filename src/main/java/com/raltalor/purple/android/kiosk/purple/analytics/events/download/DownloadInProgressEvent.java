package com.raltalor.purple.android.kiosk.purple.analytics.events.download;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * A download of the item has started or progressed.
 */
public class DownloadInProgressEvent extends ItemEvent {

    public DownloadInProgressEvent(ChannelItem item) {
        super(item);
    }
}
