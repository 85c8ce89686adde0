/*
 * Marks a cancelled download by handing the ChannelItem, unchanged, to the ItemEvent base
 * constructor; the event adds no data.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.events.download;

import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * The download of the item was cancelled.
 */
public class DownloadCancelledEvent extends ItemEvent {

    public DownloadCancelledEvent(ChannelItem item) {
        super(item);
    }
}
