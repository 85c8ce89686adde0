package com.raltalor.purple.android.presenter.storytelling.tracking.events.content;

import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;

import java.util.Map;

public class PageListLoadedEvent extends ScreenViewEvent {

    public PageListLoadedEvent(final String contentId, final String contentName, final Map<String, String> properties) {
        super("PRESENTER_PAGE_LIST_LOADED", contentId, contentName);
        getParameters().putAll(properties);
    }
}
