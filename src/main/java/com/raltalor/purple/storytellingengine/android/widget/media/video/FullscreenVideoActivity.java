/*
 * Plays one video fullscreen in an ExoPlayerView, configured entirely from the intent extras that
 * createIntent writes. onCreate reads the extras and requests an orientation; setContentView then
 * triggers onContentChanged, which wires the player view, prepares the media and, when not
 * autoplaying, loads a still frame at the stored position as a thumbnail. The playback position is
 * shared with the rest of the app through PlaybackPositionStore, keyed by mediaId: it is restored
 * on resume and saved on pause while playing and on finish. Player callbacks handle the end of
 * media and errors, and finishWithResult returns the media id, play state and completion flag to
 * the caller.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.raltalor.purple.storytellingengine.android.AppResources;
import com.raltalor.purple.storytellingengine.android.util.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullscreenVideoActivity extends AppCompatActivity implements ExoPlayer.EventListener, ExoPlayerPlaybackControlView.FullscreenListener {
    private static final Logger logger = LoggerFactory.getLogger(FullscreenVideoActivity.class);

    private PlaybackPositionStore positionStore;
    private ExoPlayerView playerView;

    private String contentUri;
    private boolean loop;
    private boolean controls;

    /**
     * Key into the position store, used both to read the resume point and to write it back.
     */
    private String mediaId;

    private StopBehavior stopBehavior;
    private FullscreenOrientationMode orientationMode;
    private boolean allowToggle;
    private Disposable thumbnailDisposable;

    /**
     * isPlaying mirrors the last playWhenReady seen. isCompleted is set at the end of non-looping
     * media or on an error, and it unlocks the back button. resumeOnStart carries across pause and
     * resume whether playback was running.
     */
    private boolean isPlaying;
    private boolean isCompleted;
    private boolean resumeOnStart;

    private boolean play;


    public static Intent createIntent(Context context,
                                      String contentUri,
                                      boolean loop,
                                      boolean controls,
                                      String mediaId,
                                      StopBehavior stopBehavior,
                                      boolean allowToggle,
                                      FullscreenOrientationMode orientationMode,
                                      int currentOrientation,
                                      boolean play) {
        Intent intent = new Intent(context, FullscreenVideoActivity.class);
        intent.putExtra("contentUri", contentUri);
        intent.putExtra("loop", loop);
        intent.putExtra("controls", controls);
        intent.putExtra("mediaId", mediaId);
        intent.putExtra("stopBehavior", stopBehavior);
        intent.putExtra("allowToggle", allowToggle);
        // The orientation mode travels as its ordinal and is rebuilt by index in onCreate, so
        // orientationMode must not be null here.
        intent.putExtra("orientationMode", orientationMode.ordinal());
        intent.putExtra("orientation", currentOrientation);
        intent.putExtra("play", play);

        return intent;
    }

    //Activity lifecycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent sourceIntent = getIntent();

        this.positionStore = PlaybackPositionStore.getInstance();

        this.contentUri = sourceIntent.getStringExtra("contentUri");
        this.loop = sourceIntent.getBooleanExtra("loop", false);
        this.controls = sourceIntent.getBooleanExtra("controls", false);
        this.mediaId = sourceIntent.getStringExtra("mediaId");
        this.stopBehavior = (StopBehavior) sourceIntent.getSerializableExtra("stopBehavior");
        // A missing extra falls back to MATCH_APP.
        this.orientationMode = FullscreenOrientationMode.values()[sourceIntent
                .getIntExtra("orientationMode", FullscreenOrientationMode.MATCH_APP.ordinal())];
        this.allowToggle = sourceIntent.getBooleanExtra("allowToggle", false);
        this.play = sourceIntent.getBooleanExtra("play", false);

        // This must come after the extras are read, because setContentView triggers
        // onContentChanged, which uses them.
        setContentView(AppResources.layout.st_activity_fullscreen_video);

        switch (this.orientationMode) {
        case PORTRAIT: {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            break;
        }
        case LANDSCAPE: {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            break;
        }
        case DYNAMIC: {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        }
        case MATCH_APP: {
            // MATCH_APP reuses the orientation passed in by the caller; if that extra is absent,
            // -1 requests an unspecified orientation.
            setRequestedOrientation(sourceIntent.getIntExtra("orientation", -1));
            break;
        }
        default:
            break;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        this.playerView = (ExoPlayerView) findViewById(AppResources.id.fullscreen_videoview);
        // The view is always told it is in fullscreen; the toggle button appears only when
        // allowToggle is set, with this activity as its listener.
        this.playerView.setFullscreenOptions(this.allowToggle, true, this);
        this.playerView.setKeepScreenOnWhenPlaying(true);
        this.playerView.setUseControls(this.controls);

        this.playerView.setMediaUri(this.contentUri, this.loop);

        isPlaying = play;
        this.playerView.setPlayWhenReady(play);

        if (!play) {
            thumbnailDisposable = Observable.fromCallable(
                    () -> {
                        // Stored positions are in milliseconds and the frame loader receives
                        // microseconds, so 2500 ms becomes 2,500,000.
                        final long positionUs = positionStore.getPosition(FullscreenVideoActivity.this.mediaId) * 1000L;

                        return ImageUtils
                                .loadVideoFrame(FullscreenVideoActivity.this.contentUri, 1,
                                        positionUs);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            thumbnail -> this.playerView.setThumbnail(thumbnail),
                            e -> logger.warn("Could not load thumbnail: {}", e.getMessage()),
                            () -> thumbnailDisposable = null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, including the first, so playback picks up at the stored
        // position.
        final long position = this.positionStore.getPosition(this.mediaId);
        this.playerView.seekTo(position);

        this.playerView.addEventListener(this);
        // Playback resumes only if it was running when the activity paused.
        if (this.resumeOnStart) {
            this.playerView.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        // The listener is removed before pausing, so the pause issued below never reaches this
        // activity's onPlayerStateChanged.
        this.playerView.removeEventListener(this);

        this.resumeOnStart = this.playerView.getPlayWhenReady();
        // The position is saved only while playing; a paused player leaves the earlier stored
        // value in place.
        if (this.resumeOnStart) {
            final long currentPosition = playerView.getCurrentPosition();
            positionStore.setPosition(this.mediaId, currentPosition);
            this.playerView.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Disposing stops a thumbnail load still in flight from calling into a view that is about
        // to be released.
        if (this.thumbnailDisposable != null) {
            this.thumbnailDisposable.dispose();
            this.thumbnailDisposable = null;
        }

        if (this.playerView != null) {
            this.playerView.stop();
            // Passing true releases the player as well as the views.
            this.playerView.release(true);
            this.playerView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, since super is never called, until toggling is allowed or the media
        // has completed.
        if (this.allowToggle || isCompleted) {
            finishWithResult();
        }
    }


    //Player Event Listener Callbacks

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        final boolean wasPlaying = this.isPlaying;
        this.isPlaying = playWhenReady;

        // Only an end (state 4) reached while play was requested both before and now counts; an
        // end that arrives after a pause is ignored.
        if (playbackState == 4 && wasPlaying && this.isPlaying) {
            if (this.loop) {
                // Looping is done by seeking to 0; playWhenReady stays set, so playback continues.
                this.playerView.seekTo(0);
            } else {
                isCompleted = true;

                // Any other stop behavior leaves the player as it is, but completion still frees
                // the back button.
                switch (this.stopBehavior) {
                case STAY_FULLSCREEN: {
                    this.playerView.setPlayWhenReady(false);
                    break;
                }
                case LEAVE_FULLSCREEN: {
                    finishWithResult();
                    break;
                }
                default:
                    //do nothing
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        logger.error("Error while initialising or playing media file: [error={}]", error.toString());
        isCompleted = true;

        // While the error dialog is up, rotation is limited to the sensor variants of the current
        // orientation, either landscape or portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The dialog cannot be cancelled, so OK is the only way out, and it returns a result to
        // the caller.
        new AlertDialog.Builder(FullscreenVideoActivity.this).setMessage(AppResources.string.video_loading_error_message_android)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finishWithResult())
                .setCancelable(false)
                .show();

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void finishWithResult() {
        // Both the position and the play state are read before stop runs.
        final long currentPosition = playerView.getCurrentPosition();

        positionStore.setPosition(this.mediaId, currentPosition);

        final Intent resultIntent = new Intent();
        resultIntent.putExtra("mediaId", this.mediaId);
        resultIntent.putExtra("isPlaying", playerView.getPlayWhenReady());
        resultIntent.putExtra("isCompleted", isCompleted);

        setResult(RESULT_OK, resultIntent);
        playerView.stop();
        finish();
    }
}
