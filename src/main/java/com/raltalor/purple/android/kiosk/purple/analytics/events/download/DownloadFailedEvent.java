/*
 * Marks a failed download by handing the ChannelItem, unchanged, to the ItemEvent base
 * constructor; the event adds no data.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.download;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * The download of the item failed.
 */
public class DownloadFailedEvent extends ItemEvent {

    public DownloadFailedEvent(ChannelItem item) {
        super(item);
    }
}
