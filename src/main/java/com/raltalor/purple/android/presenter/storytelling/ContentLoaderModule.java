/*
 * Holds the id, URL and page index of one piece of content and builds the loading chain from them:
 * a FileCache keyed by id and page index, that same cache exposed as the ContentStore, and a
 * KioskStatePresenter for the id and URL reading from that store.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.commons.cache.FileCache;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskStatePresenter;

public class ContentLoaderModule {

    private final String contentId;
    private final String contentUrl;
    private final int pageIndex;

    public ContentLoaderModule(String contentId, String contentUrl, int pageIndex) {
        this.contentId = contentId;
        this.contentUrl = contentUrl;
        this.pageIndex = pageIndex;
    }

    public FileCache provideContentLoader(KioskSettings kioskSettings) {
        return new FileCache(kioskSettings, contentId, pageIndex);
    }

    public ContentStore provideContentSource(FileCache cache) {
        // Returns the cache unchanged, so the store and the FileCache are one object.
        return cache;
    }

    public KioskStatePresenter provideKioskContentLoader(ContentStore source, ByteStore byteStore, AnalyticsTracker analyticsTracker) {
        return new KioskStatePresenter(contentId, contentUrl, source, byteStore, analyticsTracker);
    }

}
