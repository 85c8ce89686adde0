/*
 * Shows a video whose position is driven from outside through applyProgress instead of by
 * playback; the start, pause, mute and control hooks are empty. A TextureVideoView holds the file,
 * and an ImageView above it shows the first frame of a local file as a placeholder, loaded on a
 * background thread while the video prepares. Once the player is prepared, progress values become
 * seeks, skipped when they lie within TARGET_SEEK_DELTA of the last one, and the first completed
 * seek hides the placeholder after a short delay. errorOccurred records a missing path or a player
 * error and changes how touches are claimed.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltalor.android.widget.TextureVideoView;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawableHolder;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint ("ViewConstructor")
public class ScrollytellingVideoView extends BaseVideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final Logger logger = LoggerFactory.getLogger(ScrollytellingVideoView.class);

    // This is the smallest gap between the last seek and a new progress value that triggers a
    // seek; for example, after seeking to 1000, 1020 is skipped and 1040 seeks.
    private static final long TARGET_SEEK_DELTA = 33L;

    // Sentinel set at construction and by stopMedia, far below any progress value, meaning no seek
    // has happened yet.
    private long lastSeekPosition = -9223372036854775807L;

    private final TextureVideoView videoView;
    private final ImageView thumbnailView;
    // Set by onPrepared; until then applyProgress does nothing.
    private boolean prepared;

    private boolean errorOccurred;

    public ScrollytellingVideoView(final Context context, final VideoViewOptions videoOptions) {
        super(context, videoOptions);

        this.videoView = new TextureVideoView(context);
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnErrorListener(this);

        final FrameLayout.LayoutParams textureLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        textureLayoutParams.gravity = Gravity.CENTER;
        this.videoView.setLayoutParams(textureLayoutParams);
        addView(this.videoView);

        this.thumbnailView = new ImageView(context);
        final FrameLayout.LayoutParams thumbnailLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        thumbnailLayoutParams.gravity = Gravity.CENTER;
        this.thumbnailView.setLayoutParams(thumbnailLayoutParams);
        // Added after the video view, so the placeholder draws on top of it.
        addView(this.thumbnailView);

        requestLayout();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        final int action = MotionEventCompat.getActionMasked(event);
        // Only an ACTION_DOWN that the parent left unconsumed is decided here. Without an error it
        // is always claimed; with one, only while both this view's alpha and the effective alpha
        // are non-zero.
        if (!consumed && action == MotionEvent.ACTION_DOWN) {
            final float scrollAlpha = ViewUtils.getEffectiveAlpha(this);
            final float ourAlpha = getAlpha();
            consumed = (ourAlpha != 0.0f && scrollAlpha != 0.0f) || !this.errorOccurred;
        }
        return consumed;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() instanceof ShadowDrawableHolder) {
            final ShadowDrawable shadowDrawable = ((ShadowDrawableHolder) getBackground()).getShadowDrawable();
            if (shadowDrawable != null) {
                // The shadow shows only at full opacity; any lower alpha hides it.
                shadowDrawable.setVisible(alpha >= 1f, false);
            }
        }
    }

    @Override
    protected void startPlayback() {
    }

    @Override
    protected void pausePlayback() {
    }

    @Override
    protected void initMedia(final boolean shouldPrepareEagerly) {
        logger.warn("initMedia[shouldPrepareEagerly={}]", shouldPrepareEagerly);
        // An empty path marks an error right away and loads nothing.
        if (!TextUtils.isEmpty(this.mediaFilePath)) {
            // load the first frame in the background as a placeholder until the video is ready
            Maybe.fromCallable(() -> {
                // Only local files get a placeholder frame; for others the callable returns null,
                // which a Maybe treats as empty, so no bitmap is set.
                if (LinkResolver.isLocalFile(this.mediaFilePath)) {
                    final String absolutePath = LinkResolver.getAbsolutePath(this.mediaFilePath);
                    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        // OPTION_CLOSEST_SYNC at time 0 gives the sync frame nearest the start,
                        // and the finally block releases the retriever even when setDataSource
                        // throws.
                        mediaMetadataRetriever.setDataSource(absolutePath);
                        return mediaMetadataRetriever
                                .getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } finally {
                        mediaMetadataRetriever.release();
                    }
                }
                return null;
            })
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe((Consumer<Bitmap>) bitmap -> {
                                                 this.thumbnailView.setImageBitmap(bitmap);
                                                 this.thumbnailView.setVisibility(VISIBLE);
                                             }, throwable -> logger.warn("Could not load first frame for {}", this.mediaFilePath, throwable));
            // The video starts loading at once, in parallel with the frame extraction.
            this.videoView.setVideoPath(this.mediaFilePath);
        } else {
            this.errorOccurred = true;
        }
    }

    @Override
    protected void showControls() {
    }

    @Override
    protected void hideControls() {
    }

    @Override
    protected void stopMedia() {
        this.videoView.stopPlayback();
        // Resetting this keeps the first progress value after a restart from being swallowed by
        // the delta check.
        this.lastSeekPosition = -9223372036854775807L;
    }

    @Override
    protected void mute() {
    }

    @Override
    protected void unmute() {
    }

    @Override
    public void applyProgress(final long timeUs) {
        if (this.prepared) {
            // timeUs is cast to int and passed to seekTo unchanged.
            if (Math.abs(this.lastSeekPosition - timeUs) > TARGET_SEEK_DELTA) {
                this.lastSeekPosition = timeUs;
                this.videoView.seekTo((int) timeUs);
            }
        }
    }

    @Override
    public void setMediaFilePath(final String filePath) {
        super.setMediaFilePath((!LinkResolver.isUri(filePath)) ? String.format("file://%s", filePath) : filePath);
        this.errorOccurred = false;
    }

    @Override
    public long getDuration() {
        return this.videoView.getDuration();
    }

    @Override
    protected long getCurrentProgress() {
        return this.videoView.getCurrentPosition();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        logger.debug("onPrepared for {}", this.mediaFilePath);
        // This listener fires once and then removes itself, so the placeholder is hidden a single
        // time, 250 ms after the first completed seek.
        mp.setOnSeekCompleteListener(player -> {
            player.setOnSeekCompleteListener(null);
            postDelayed(() -> {
                this.thumbnailView.setVisibility(GONE);
                this.thumbnailView.setImageBitmap(null);
            }, 250L);
        });
        // This is set after the listener is installed, so the first seek that applyProgress issues
        // is always seen by it.
        this.prepared = true;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled for the MediaPlayer; playback stops, and from
        // then on touches are claimed only while the view is visible.
        this.errorOccurred = true;
        this.videoView.stopPlayback();
        return true;
    }
}
