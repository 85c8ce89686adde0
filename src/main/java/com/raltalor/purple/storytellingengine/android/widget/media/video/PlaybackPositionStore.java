package com.raltalor.purple.storytellingengine.android.widget.media.video;

import java.util.HashMap;
import java.util.Map;

/** Where each video (by media id) was left, so that playback goes on there; kept while the app runs. */
public final class PlaybackPositionStore {

    private static final PlaybackPositionStore INSTANCE = new PlaybackPositionStore();

    private final Map<String, Long> positions = new HashMap<>();

    private PlaybackPositionStore() {
    }

    public static PlaybackPositionStore getInstance() {
        return INSTANCE;
    }

    public synchronized long getPosition(String mediaId) {
        Long position = positions.get(mediaId);
        return position != null ? position : 0L;
    }

    public synchronized void setPosition(String mediaId, long positionMs) {
        positions.put(mediaId, positionMs);
    }
}
