package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.widget.FrameLayout;

/** A view playing one media file; subclasses drive their own player. */
public abstract class BaseVideoView extends FrameLayout {

    protected final VideoViewOptions videoOptions;
    protected String mediaFilePath;

    protected BaseVideoView(Context context, VideoViewOptions videoOptions) {
        super(context);
        this.videoOptions = videoOptions;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    protected abstract void initMedia(boolean shouldPrepareEagerly);

    protected abstract void startPlayback();

    protected abstract void pausePlayback();

    protected abstract void stopMedia();

    protected abstract void showControls();

    protected abstract void hideControls();

    protected abstract void mute();

    protected abstract void unmute();

    /** Shows the media at the given position, e.g. as the page scrolls. */
    public abstract void applyProgress(long timeUs);

    public abstract long getDuration();

    protected abstract long getCurrentProgress();
}
