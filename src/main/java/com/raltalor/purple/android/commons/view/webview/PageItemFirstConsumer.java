package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

import io.reactivex.functions.Consumer;

/**
 * Forwards each emitted ChannelItem to KioskSettings.startDownload, so the upstream must emit
 * only ChannelItem instances.
 */
final class PageItemFirstConsumer implements Consumer {

    private final KioskSettings handler;

    private PageItemFirstConsumer(KioskSettings handler) {
        this.handler = handler;
    }

    static Consumer of(KioskSettings handler) {
        return new PageItemFirstConsumer(handler);
    }

    @Override
    public void accept(Object o) {
        handler.startDownload((ChannelItem) o);
    }
}
