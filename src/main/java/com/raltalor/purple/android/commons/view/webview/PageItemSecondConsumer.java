package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

import io.reactivex.functions.Consumer;

/**
 * Forwards each emitted ChannelItem to cancelDownload rather than startDownload, so
 * keep the two consumers distinct.
 */
final class PageItemSecondConsumer implements Consumer {

    private final KioskSettings handler;

    private PageItemSecondConsumer(KioskSettings handler) {
        this.handler = handler;
    }

    static Consumer of(KioskSettings handler) {
        return new PageItemSecondConsumer(handler);
    }

    @Override
    public void accept(Object o) {
        // A non-ChannelItem item throws ClassCastException before the handler is reached.
        ChannelItem channelItem = (ChannelItem) o;
        handler.cancelDownload(channelItem);
    }
}
