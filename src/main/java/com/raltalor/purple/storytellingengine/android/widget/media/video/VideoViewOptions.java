/*
 * Holds four playback flags for a video view, fixed at construction: loop, show controls, autoplay
 * and start muted. There are no setters, so a change needs a new instance.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

/** How a video view plays: looping, with controls, starting by itself, muted. */
public class VideoViewOptions {

    private final boolean loop;
    private final boolean controls;
    private final boolean autoplay;
    private final boolean muted;

    public VideoViewOptions(boolean loop, boolean controls, boolean autoplay, boolean muted) {
        this.loop = loop;
        this.controls = controls;
        this.autoplay = autoplay;
        this.muted = muted;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isControls() {
        return controls;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isMuted() {
        return muted;
    }
}
