package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.view.d;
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

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g.j;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.c;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.g;
import com.google.android.exoplayer2.j.l;
import com.google.android.exoplayer2.j.n;
import com.google.android.exoplayer2.j.r;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;
import com.raltalor.purple.storytellingengine.android.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts a single player instance, draws its video through a TextureView inside an aspect-ratio
 * frame, and lays the playback control view on top. It registers itself on the player as both
 * listener types it implements.
 */
public class ExoPlayerView extends FrameLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener,
                                                          i_2.a_2, com.google.android.exoplayer2.l.h {
    private static final Logger logger = LoggerFactory.getLogger(ExoPlayerView.class);

    /**
     * Static, so every ExoPlayerView and its track selector share this one meter and its estimate.
     */
    public static final l BANDWIDTH_METER = new l();

    private final AspectRatioFrameLayout contentFrame;
    private final ExoPlayerPlaybackControlView controlView;

    private final View shutterView;
    private View textureView;
    private final Handler handler;
    private final c trackSelector;
    private final g.a_2 mediaDataSourceFactory;

    private final ViewGroup.LayoutParams layoutParams;

    private Surface surface;
    private af player;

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

        this.controlView = new ExoPlayerPlaybackControlView(new d(context, AppResources.style.Theme_AppCompat_Light_MediaPlayer));
        this.shutterView = new View(context);

        this.handler = new Handler();

        this.trackSelector = new c(new com.google.android.exoplayer2.i.a_2.a_3(BANDWIDTH_METER));
        this.mediaDataSourceFactory = buildDataSourceFactory(true);

        // The player is created here and replaced only by recreatePlayer(); every method that
        // touches it assumes it is non-null.
        this.player = j_2.a(context, this.trackSelector, new e_2());

        // -1 is MATCH_PARENT. The same params object is reused for the control view and for every
        // TextureView that addTextureView() creates.
        this.layoutParams = new ViewGroup.LayoutParams(-1, -1);

        // The content frame is added before the control view, so the controls draw above the
        // video.
        addView(this.contentFrame, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        addView(this.controlView, this.layoutParams);
        // This must run before the shutter is added at index 1. ViewGroup.addView throws
        // IndexOutOfBoundsException for an index above the child count, and the TextureView takes
        // index 0, which keeps the shutter (thumbnail) drawn over it.
        addTextureView(context);

        this.contentFrame.addView(this.shutterView, 1);
        this.shutterView.setVisibility(View.GONE);


        // The matching removal happens in release(). recreatePlayer() repeats this registration
        // for the new instance.
        this.player.a((y.b_2) this);
        this.player.a((com.google.android.exoplayer2.l.h) this);
    }

    // View event handling

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        // Without controls, trackball events go unhandled and fall through to the default
        // handling.
        if (!this.useControls) {
            return false;
        } else {
            this.controlView.show();
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return this.useControls ? this.controlView.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every touch is consumed, even with controls off. Only ACTION_DOWN (masked action 0) goes
        // on to toggle the controller.
        if (!this.useControls || event.getActionMasked() != 0) {
            return true;
        }

        final int playbackState = getPlaybackState();
        // State 3 is the ready state: "playing" means ready and set to play, "pausedButReady"
        // means ready but held.
        final boolean playing = playbackState == 3 && getPlayWhenReady();
        final boolean pausedButReady = playbackState == 3 && !getPlayWhenReady();

        if (playing || this.controlView.isActive()) {
            if (this.controlView.isControllerVisible()) {
                this.controlView.hide();
            } else {
                // A paused-but-ready player shows the controls with timeout 0; a playing one uses
                // 3000.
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
        // A TextureView has no Surface of its own, so one is wrapped around the texture here.
        // removeTextureView() or onSurfaceTextureDestroyed() releases it.
        this.surface = new Surface(surfaceTexture);
        this.player.a(this.surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // Null goes to the player before the Surface is released, so the player's last surface
        // argument is never a released one.
        this.player.a((Surface) null);
        this.surface.release();
        // Returning true lets the TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    // SurfaceView listener implementation

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.surface = holder.getSurface();
        this.player.a(this.surface);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        this.player.a((Surface) null);
        this.surface.release();
    }

    // Player eventListener implementation

    @Override
    public void D_() {

    }

    @Override
    public void a(final w parameters) {

    }

    @Override
    public void a(final int reason) {
    }

    @Override
    public void a(final int count, final long elapsedMs) {
    }

    @Override
    public void a(final ag timeline, final Object manifest, final int reason) {
    }

    @Override
    public void a(final com.google.android.exoplayer2.g.r trackGroups, final com.google.android.exoplayer2.i.g trackSelections) {
    }

    @Override
    public void a(final boolean isLoading) {

    }

    @Override
    public void a(final com.google.android.exoplayer2.n params) {

    }

    @Override
    public void b(final int value) {

    }

    @Override
    public void a(final h_2 error) {

    }

    @Override
    public void a(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        // Display ratio = width × pixel aspect / height, e.g. 1920 × 1.0 / 1080 ≈ 1.78. A zero
        // height falls back to 1 instead of dividing by zero.
        this.contentFrame.setAspectRatio(height == 0 ? 1 : width * pixelWidthHeightRatio / height);
    }

    @Override
    public void a(final Surface surface) {
        this.shutterView.setVisibility(View.GONE);
    }

    @Override
    public void a(final com.google.android.exoplayer2.b.d counters) {
        this.shutterView.setVisibility(View.GONE);
    }

    @Override
    public void b(final com.google.android.exoplayer2.b.d counters) {
        // The visibility check avoids re-setting a visibility that is already in place.
        if (this.shutterView.getVisibility() != View.VISIBLE) {
            this.shutterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(final String trackType, final long totalElapsedMs, final long totalBytesLoaded) {

    }

    @Override
    public void b(final boolean enabled) {

    }

    @Override
    public void a(final boolean playWhenReady, final int playbackState) {
        // As soon as playback is requested, the thumbnail shutter is hidden.
        if (playWhenReady && this.shutterView.getVisibility() != View.GONE) {
            this.shutterView.setVisibility(View.GONE);
        }

        // With controls on, states 2 and 4 and a paused ready state set show timeout 0. Only
        // ready-and-playing uses 3000. Other states leave the timeout unchanged.
        switch (playbackState) {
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

        // This is stored before updateKeepScreenOn(), which reads this field.
        this.playbackState = playbackState;
        updateKeepScreenOn(playWhenReady, playbackState);
    }

    // external interface

    public void setFullscreenOptions(final boolean showButton, final boolean isFullscreen, final ExoPlayerPlaybackControlView.FullscreenListener listener) {
        // Hiding the button also drops the listener, so a stale listener is never called.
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
        // The controls are bound to the current player only while enabled. After recreatePlayer()
        // this has to be called again to bind the new instance.
        if (useControls) {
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
        // buildMediaSource() returns null when the URI has no last path segment.
        this.player.a(buildMediaSource(Uri.parse(uri), loop));
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        this.player.a(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return this.player.d();
    }

    public long getDuration() {
        return this.player.n();
    }

    public long getCurrentPosition() {
        return this.player.o();
    }

    public void seekTo(final long position) {
        this.player.a(position);
    }


    public int getPlaybackState() {
        return this.player.c();
    }

    public void stop() {
        this.player.h();
    }

    /**
     * Listeners, surface and controls are always detached, and the TextureView is always removed.
     * Only with releaseRenderers is the player itself also passed to i() and all child views
     * removed, leaving the view empty.
     */
    public void release(final boolean releaseRenderers) {
        this.player.a((com.google.android.exoplayer2.l.h) null);

        this.player.b((y.b_2) this);
        this.player.a((Surface) null);

        this.controlView.setFullscreenListener(null);
        this.controlView.setPlayer(null);
        removeTextureView();

        if (releaseRenderers) {
            this.player.i();
            removeAllViews();
        }
    }


    public void setThumbnail(final Bitmap thumbnail) {
        // player.d() is what getPlayWhenReady() returns, so a thumbnail is applied only while
        // playback is not requested. A null bitmap is ignored.
        if (thumbnail != null && !this.player.d()) {
            final BitmapDrawable thumbnailDrawable = new BitmapDrawable(getContext().getResources(), thumbnail);
            this.shutterView.setBackground(thumbnailDrawable);
            this.shutterView.setVisibility(View.VISIBLE);

            // The frame takes the bitmap's proportions until the video reports its own size. A
            // 1280×720 thumbnail gives about 1.78.
            final float ratio = (float) (thumbnail.getWidth()) / (float) (thumbnail.getHeight());
            this.contentFrame.setAspectRatio(ratio);
        }
    }

    public void addEventListener(final i_2.a_2 listener) {
        this.player.a(listener);
    }

    public void removeEventListener(final i_2.a_2 listener) {
        this.player.b(listener);
    }

    /**
     * The old TextureView is dropped before i() is called on the old player. A fresh TextureView
     * then produces a new SurfaceTexture, and its onSurfaceTextureAvailable() binds the new
     * player.
     */
    public void recreatePlayer() {
        removeTextureView();
        this.player.i();

        this.player = j_2.a(getContext(), this.trackSelector, new e_2());

        this.player.a((com.google.android.exoplayer2.l.h) this);
        this.player.a((y.b_2) this);
        addTextureView(getContext());
    }

    public void setKeepScreenOnWhenPlaying(final boolean keepScreenOnWhenPlaying) {
        this.keepScreenOnWhenPlaying = keepScreenOnWhenPlaying;
    }

    private void updateKeepScreenOn(final boolean playWhenReady, final int playbackState) {
        // this.playbackState was already set to the incoming state by the caller. So this is true
        // for states 2 or 3, and only while playing and the option is set.
        final boolean keepScreenOn = playWhenReady && (playbackState == 3 || this.playbackState == 2) &&
                                     this.keepScreenOnWhenPlaying;
        if (keepScreenOn) {
            // Focus is requested only when the screen is kept on.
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


    private j buildMediaSource(final Uri uri, final boolean loop) {
        final String path = uri.getLastPathSegment();

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // The source type comes from the last path segment alone. Only types 0 to 3 are handled;
        // any other value throws IllegalStateException.
        final int type = com.google.android.exoplayer2.k.y.j(path);

        j mediaSource = null;
        switch (type) {
        case 0:
            // Types 0 and 1 take an unmetered factory as their first factory and the metered field
            // factory as their second.
            mediaSource = new com.google.android.exoplayer2.g.c.d(uri, buildDataSourceFactory(false),
                    new com.google.android.exoplayer2.g.c.g.a_2(this.mediaDataSourceFactory), this.handler, null);
            break;
        case 1:
            mediaSource = new com.google.android.exoplayer2.g.e.d(uri, buildDataSourceFactory(false),
                    new com.google.android.exoplayer2.g.e.a_2.a_3(this.mediaDataSourceFactory), this.handler, null);
            break;
        case 2:
            mediaSource = new com.google.android.exoplayer2.g.d.j(uri, this.mediaDataSourceFactory, this.handler, null);
            break;
        case 3:
            mediaSource = new com.google.android.exoplayer2.g.h(uri, this.mediaDataSourceFactory, new c_2(), this.handler,
                    null);
            break;
        default:
            throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    private g.a_2 buildDataSourceFactory(final boolean useBandwidthMeter) {
        // The shared bandwidth meter is attached only when useBandwidthMeter is true, both here
        // and in the HTTP factory.
        return new n(getContext(),
                useBandwidthMeter ? BANDWIDTH_METER : null, buildHttpDataSourceFactory(useBandwidthMeter));
    }

    private r.b_2 buildHttpDataSourceFactory(final boolean useBandwidthMeter) {
        return new com.google.android.exoplayer2.j.p(com.google.android.exoplayer2.k.y.a(getContext(), "ExoPlayerDemo"),
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }
}
