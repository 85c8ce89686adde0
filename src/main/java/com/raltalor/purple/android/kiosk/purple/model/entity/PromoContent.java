package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

/**
 * The promo content shown above the kiosk (table promo_contents).
 */
public class PromoContent extends ChannelItem {

    public PromoContent() {
    }

    public PromoContent(ContentValues values) {
        super(values);
    }
}
