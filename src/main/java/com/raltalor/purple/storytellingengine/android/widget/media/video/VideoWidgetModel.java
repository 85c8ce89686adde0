/*
 * Describes a video widget with its inline playback options, what full-screen playback does at the
 * end, and the full-screen orientation. The controller reads these when it builds the view and
 * when it starts the full-screen player.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidgetModel;

/** A video of the bundle: how it plays inline and how it plays full screen. */
public class VideoWidgetModel extends BaseWidgetModel {

    private final VideoViewOptions videoOptions;
    private final StopBehavior stopBehavior;
    private final FullscreenOrientationMode orientationMode;

    public VideoWidgetModel(VideoViewOptions videoOptions, StopBehavior stopBehavior, FullscreenOrientationMode orientationMode) {
        this.videoOptions = videoOptions;
        this.stopBehavior = stopBehavior;
        this.orientationMode = orientationMode;
    }

    public String getVideoUrl() {
        // Returns the url field inherited from the base model, so the video's address comes from
        // the shared widget fields.
        return url;
    }

    public VideoViewOptions getVideoOptions() {
        return videoOptions;
    }

    public StopBehavior getStopBehavior() {
        return stopBehavior;
    }

    public FullscreenOrientationMode getOrientationMode() {
        return orientationMode;
    }

    @Override
    public String getType() {
        return "video";
    }
}
