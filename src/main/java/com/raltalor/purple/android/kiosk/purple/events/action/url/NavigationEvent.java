package com.raltalor.purple.android.kiosk.purple.events.action.url;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;

/**
 * Analytics event: a promo action opened a URL.
 */
public class NavigationEvent extends DetailEvent {

    private final String url;

    public NavigationEvent(String url) {
        this.url = url;
    }
}
