package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

/**
 * Shows a video widget's first frame in a ScrollytellingVideoView at the widget's bounds; a tap plays the
 * video full screen.
 */
public class VideoWidgetController extends BaseWidget {

    /** The video as a file URL in the bundle, a web URL, or null if the bundle lacks it. */
    private String mediaUrl;

    public VideoWidgetController(EngineLifecycle engine, VideoWidgetModel model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {
        super(engine, model, parent);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return new ScrollytellingVideoView(engine.getContext(), ((VideoWidgetModel) model).getVideoOptions());
    }

    @Override
    protected void setupView(View view, ViewGroup parent) {
        super.setupView(view, parent);
        enableInteraction(view);
    }

    @Override
    protected void loadContent(PageState pageState, LoadCallback callback) {
        String url = ((VideoWidgetModel) model).getVideoUrl();
        mediaUrl = url == null ? null : LinkResolver.resolveUri(engine.getConfig().getContent(), Uri.parse(url), true);
        ScrollytellingVideoView videoView = (ScrollytellingVideoView) view;
        if (mediaUrl != null) {
            videoView.setMediaFilePath(mediaUrl);
        }
        // Without a path the view only marks the error.
        videoView.initMedia(false);
        super.loadContent(pageState, callback);
    }

    @Override
    protected void unloadContent() {
        ((ScrollytellingVideoView) view).stopMedia();
    }

    @Override
    protected void onTap(View view) {
        super.onTap(view);
        if (mediaUrl != null) {
            VideoWidgetModel video = (VideoWidgetModel) model;
            Activity activity = (Activity) view.getContext();
            // Back may leave the full-screen player (allowToggle), which starts playing at once.
            activity.startActivity(FullscreenVideoActivity.createIntent(activity, mediaUrl, video.getVideoOptions().isLoop(),
                    video.getVideoOptions().isControls(), video.getId(), video.getStopBehavior(), true,
                    video.getOrientationMode(), activity.getRequestedOrientation(), true));
        }
    }
}
