package com.raltalor.purple.android.kiosk.event.item;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * A tracking event about one kiosk item (issue, preview or promo content).
 */
public abstract class ItemEvent {

    private final ChannelItem item;

    protected ItemEvent(ChannelItem item) {
        this.item = item;
    }

    public ChannelItem getItem() {
        return item;
    }
}
