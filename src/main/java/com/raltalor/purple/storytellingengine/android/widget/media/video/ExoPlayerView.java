/*
 * Wraps a SimpleExoPlayer in a FrameLayout that stacks an aspect-ratio frame, holding a
 * TextureView and a shutter view, under a playback control view. Video output follows the
 * TextureView: surface callbacks hand a Surface to the player when the texture appears, and detach
 * and release it when the texture goes. Player and video-renderer callbacks feed back into the
 * layout by setting the aspect ratio, hiding or showing the shutter, picking the controller's
 * timeout and setting the keep-screen-on flag. Callers configure the view, prepare media with
 * setMediaUri, drive it through the delegating methods, and end with release or swap the player
 * through recreatePlayer.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.raltalor.purple.storytellingengine.android.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExoPlayerView extends FrameLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener,
                                                          ExoPlayer.EventListener, VideoRendererEventListener {
    private static final Logger logger = LoggerFactory.getLogger(ExoPlayerView.class);

    /**
     * Shared by every instance and also used by the adaptive track selection; data sources get it
     * only when built with the meter flag set.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final AspectRatioFrameLayout contentFrame;
    private final ExoPlayerPlaybackControlView controlView;

    private final View shutterView;
    private View textureView;
    private final Handler handler;
    private final DefaultTrackSelector trackSelector;
    /**
     * Built with the bandwidth meter and used for media chunks and segments; manifests get a
     * separate factory without the meter in buildMediaSource.
     */
    private final DataSource.Factory mediaDataSourceFactory;

    /**
     * Both -1 values are MATCH_PARENT; this one instance is shared by the control view and by
     * every TextureView created later.
     */
    private final ViewGroup.LayoutParams layoutParams;

    /**
     * Surface currently given to the player, made from the TextureView's SurfaceTexture or taken
     * from a SurfaceHolder; removeTextureView sets it to null.
     */
    private Surface surface;
    /**
     * Not final because recreatePlayer replaces the player with a new one.
     */
    private SimpleExoPlayer player;

    /**
     * Last state seen in onPlayerStateChanged, read again by updateKeepScreenOn.
     */
    private int playbackState;

    private boolean keepScreenOnWhenPlaying;
    private boolean useControls;
    private boolean loop;

    public ExoPlayerView(final Context context) {
        this(context, null);
    }

    public ExoPlayerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public ExoPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.contentFrame = new AspectRatioFrameLayout(context);

        this.controlView = new ExoPlayerPlaybackControlView(new ContextThemeWrapper(context, AppResources.style.Theme_AppCompat_Light_MediaPlayer));
        this.shutterView = new View(context);

        this.handler = new Handler();

        this.trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
        this.mediaDataSourceFactory = buildDataSourceFactory(true);

        // The player exists from construction on, so the delegating getters and setters work
        // before any media is set.
        this.player = ExoPlayerFactory.newSimpleInstance(context, this.trackSelector, new DefaultLoadControl());

        this.layoutParams = new ViewGroup.LayoutParams(-1, -1);

        addView(this.contentFrame, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        addView(this.controlView, this.layoutParams);
        // The TextureView goes in at index 0 of the content frame, and this must happen before the
        // shutter is added at index 1; with an empty frame, index 1 would be out of range.
        addTextureView(context);

        // Index 1 keeps the shutter above the video texture, so a thumbnail set as its background
        // covers the video until the first frame renders.
        this.contentFrame.addView(this.shutterView, 1);
        this.shutterView.setVisibility(View.GONE);


        // The casts pick one listener interface, because this class implements several listener
        // types.
        this.player.addListener((Player.EventListener) this);
        this.player.setVideoDebugListener((VideoRendererEventListener) this);
    }

    // View event handling

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        // Trackball input only brings up the controller when controls are on; otherwise it is left
        // unhandled.
        if (!this.useControls) {
            return false;
        } else {
            this.controlView.show();
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // With controls on, every key event goes to the control view and its result is returned,
        // and the default dispatch is skipped.
        return this.useControls ? this.controlView.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touch events are always consumed; only ACTION_DOWN (action 0) with controls enabled goes
        // on to toggle the controller.
        if (!this.useControls || event.getActionMasked() != 0) {
            return true;
        }

        final int playbackState = getPlaybackState();
        // State 3 is the player's ready state; playing and paused-but-ready differ only in
        // playWhenReady.
        final boolean playing = playbackState == 3 && getPlayWhenReady();
        final boolean pausedButReady = playbackState == 3 && !getPlayWhenReady();

        // A tap while buffering, ended or idle does nothing unless the control view reports itself
        // active.
        if (playing || this.controlView.isActive()) {
            if (this.controlView.isControllerVisible()) {
                this.controlView.hide();
            } else {
                // Paused-but-ready passes a timeout of 0; every other case passes 3000 ms.
                this.controlView.showWithTimeout(pausedButReady ? 0 : 3000);
            }
        }
        return true;
    }

    // TextureView listener implementation

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
    }


    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // A new Surface wraps the texture for the player; removeTextureView or
        // onSurfaceTextureDestroyed releases it later.
        this.surface = new Surface(surfaceTexture);
        this.player.setVideoSurface(this.surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released, so it stops drawing to it;
        // returning true lets the TextureView release the SurfaceTexture itself.
        this.player.setVideoSurface((Surface) null);
        this.surface.release();
        return true;
    }

    // SurfaceView listener implementation

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The SurfaceHolder callbacks mirror the texture path and store the holder's Surface in
        // the same field.
        this.surface = holder.getSurface();
        this.player.setVideoSurface(this.surface);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        this.player.setVideoSurface((Surface) null);
        this.surface.release();
    }

    // Player eventListener implementation

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters parameters) {

    }

    @Override
    public void onRepeatModeChanged(final int reason) {
    }

    @Override
    public void onDroppedFrames(final int count, final long elapsedMs) {
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {
    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {

    }

    @Override
    public void onVideoInputFormatChanged(final Format params) {

    }

    @Override
    public void onPositionDiscontinuity(final int value) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {

    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        // The ratio is width times pixel ratio over height; for example, 1920x1080 with square
        // pixels gives 1.78, and a height of 0 falls back to 1 so nothing is divided by zero.
        this.contentFrame.setAspectRatio(height == 0 ? 1 : width * pixelWidthHeightRatio / height);
    }

    @Override
    public void onRenderedFirstFrame(final Surface surface) {
        // Once the first frame is on screen, the shutter and any thumbnail on it are hidden.
        this.shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoEnabled(final DecoderCounters counters) {
        this.shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoDisabled(final DecoderCounters counters) {
        // The shutter covers the texture again once video output is disabled.
        if (this.shutterView.getVisibility() != View.VISIBLE) {
            this.shutterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoDecoderInitialized(final String trackType, final long totalElapsedMs, final long totalBytesLoaded) {

    }

    @Override
    public void onShuffleModeEnabledChanged(final boolean enabled) {

    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // A request to play hides the thumbnail shutter at once, without waiting for the first
        // rendered frame.
        if (playWhenReady && this.shutterView.getVisibility() != View.GONE) {
            this.shutterView.setVisibility(View.GONE);
        }

        switch (playbackState) {
        // Buffering (2) and ended (4) set the controller timeout to 0, as does ready (3) while
        // paused; ready and playing sets 3000 ms, and idle leaves the timeout unchanged.
        case 2:
        case 4:
            if (this.useControls) {
                this.controlView.setShowTimeout(0);
            }
            break;
        case 3:
            if (this.useControls) {
                if (playWhenReady) {
                    this.controlView.setShowTimeout(3000);
                } else {
                    this.controlView.setShowTimeout(0);
                }
            }
        }

        // This is stored before updateKeepScreenOn runs, so the field it reads already holds the
        // new state.
        this.playbackState = playbackState;
        updateKeepScreenOn(playWhenReady, playbackState);
    }

    // external interface

    public void setFullscreenOptions(final boolean showButton, final boolean isFullscreen, final ExoPlayerPlaybackControlView.FullscreenListener listener) {
        // With the button hidden, the listener is cleared so that no fullscreen callbacks fire.
        if (showButton) {
            this.controlView.setFullscreenButtonEnabled(true);
            this.controlView.setIsInFullscreen(isFullscreen);
            this.controlView.setFullscreenListener(listener);
        } else {
            this.controlView.setFullscreenButtonEnabled(false);
            this.controlView.setFullscreenListener(null);
        }
    }

    public void setUseControls(final boolean useControls) {
        if (useControls) {
            // The controller holds the player only while controls are on; turning them off hides
            // it at once and detaches the player.
            this.controlView.setPlayer(this.player);
            this.controlView.setShowTimeout(0);
        } else {
            this.controlView.hideImmediately();
            this.controlView.setPlayer(null);
        }
        this.useControls = useControls;
    }

    public void setMediaUri(final String uri, final boolean loop) {
        this.loop = loop;
        final MediaSource mediaSource = buildMediaSource(Uri.parse(uri), loop);
        // An empty last path segment yields no source, so nothing is prepared and the player keeps
        // whatever it had before.
        if (mediaSource == null) {
            logger.error("Unsupported media URI: {}", uri);
            return;
        }
        // prepare starts loading; whether playback begins depends on setPlayWhenReady.
        this.player.prepare(mediaSource);
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        this.player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return this.player.getPlayWhenReady();
    }

    public long getDuration() {
        return this.player.getDuration();
    }

    public long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    public void seekTo(final long position) {
        this.player.seekTo(position);
    }


    public int getPlaybackState() {
        return this.player.getPlaybackState();
    }

    public void stop() {
        this.player.stop();
    }

    public void release(final boolean releaseRenderers) {
        // Listeners and the surface are detached first, so no callback reaches this view while it
        // is being torn down.
        this.player.setVideoDebugListener((VideoRendererEventListener) null);

        this.player.removeListener((Player.EventListener) this);
        this.player.setVideoSurface((Surface) null);

        this.controlView.setFullscreenListener(null);
        this.controlView.setPlayer(null);
        removeTextureView();

        // Only with releaseRenderers are the player and all child views released; without it the
        // player stays allocated but has no video surface until recreatePlayer adds a new
        // TextureView.
        if (releaseRenderers) {
            this.player.release();
            removeAllViews();
        }
    }


    public void setThumbnail(final Bitmap thumbnail) {
        // A null bitmap is ignored, and so is any thumbnail once the player already wants to play.
        if (thumbnail != null && !this.player.getPlayWhenReady()) {
            final BitmapDrawable thumbnailDrawable = new BitmapDrawable(getContext().getResources(), thumbnail);
            this.shutterView.setBackground(thumbnailDrawable);
            this.shutterView.setVisibility(View.VISIBLE);

            // The aspect ratio follows the bitmap until onVideoSizeChanged reports the video's
            // own; for example, a 640x360 thumbnail gives 1.78.
            final float ratio = (float) (thumbnail.getWidth()) / (float) (thumbnail.getHeight());
            this.contentFrame.setAspectRatio(ratio);
        }
    }

    public void addEventListener(final ExoPlayer.EventListener listener) {
        this.player.addListener(listener);
    }

    public void removeEventListener(final ExoPlayer.EventListener listener) {
        this.player.removeListener(listener);
    }

    public void recreatePlayer() {
        // The old surface is released and the texture removed before the old player is released;
        // the new TextureView's availability callback then hands a fresh Surface to the new
        // player.
        removeTextureView();
        this.player.release();

        // The track selector and data source factories are reused; only the player and its load
        // control are new.
        this.player = ExoPlayerFactory.newSimpleInstance(getContext(), this.trackSelector, new DefaultLoadControl());

        this.player.setVideoDebugListener((VideoRendererEventListener) this);
        this.player.addListener((Player.EventListener) this);
        addTextureView(getContext());
    }

    public void setKeepScreenOnWhenPlaying(final boolean keepScreenOnWhenPlaying) {
        this.keepScreenOnWhenPlaying = keepScreenOnWhenPlaying;
    }

    private void updateKeepScreenOn(final boolean playWhenReady, final int playbackState) {
        // The screen stays on only while playWhenReady is set, the state is ready (3) or buffering
        // (2), and the option is enabled. For example, reaching ended (4) while playing turns it
        // off. Focus is requested whenever the screen is kept on.
        final boolean keepScreenOn = playWhenReady && (playbackState == 3 || this.playbackState == 2) &&
                                     this.keepScreenOnWhenPlaying;
        if (keepScreenOn) {
            requestFocus();
        }
        setKeepScreenOn(keepScreenOn);
    }

    //Helper Methods
    private void addTextureView(final Context context) {
        final TextureView view = new TextureView(context);
        view.setSurfaceTextureListener(this);
        this.textureView = view;
        this.textureView.setLayoutParams(this.layoutParams);
        this.contentFrame.addView(this.textureView, 0);
    }

    private void removeTextureView() {
        ((TextureView) this.textureView).setSurfaceTextureListener(null);
        this.contentFrame.removeView(this.textureView);
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
    }


    private MediaSource buildMediaSource(final Uri uri, final boolean loop) {
        final String path = uri.getLastPathSegment();

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // The content type comes from the file extension in the last path segment: 0 is DASH, 1 is
        // SmoothStreaming, 2 is HLS and 3 is any other container read by extractors.
        final int type = Util.inferContentType(path);

        MediaSource mediaSource = null;
        switch (type) {
        case 0:
            // Manifest loads use a factory without the bandwidth meter, while chunk loads use the
            // metered mediaDataSourceFactory.
            mediaSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                    new DefaultDashChunkSource.Factory(this.mediaDataSourceFactory), this.handler, null);
            break;
        case 1:
            mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                    new DefaultSsChunkSource.Factory(this.mediaDataSourceFactory), this.handler, null);
            break;
        case 2:
            mediaSource = new HlsMediaSource(uri, this.mediaDataSourceFactory, this.handler, null);
            break;
        case 3:
            mediaSource = new ExtractorMediaSource(uri, this.mediaDataSourceFactory, new DefaultExtractorsFactory(), this.handler,
                    null);
            break;
        default:
            throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    private DataSource.Factory buildDataSourceFactory(final boolean useBandwidthMeter) {
        // With the flag off, the meter is null in both the default and the HTTP factory, so those
        // transfers are not reported to it.
        return new DefaultDataSourceFactory(getContext(),
                useBandwidthMeter ? BANDWIDTH_METER : null, buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(final boolean useBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "ExoPlayerDemo"),
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }
}
