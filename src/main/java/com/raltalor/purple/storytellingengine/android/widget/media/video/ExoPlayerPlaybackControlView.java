/*
 * Builds a control bar at the bottom of a video from code: a play/pause button, a seek bar, a
 * position and duration text, and a full-screen button. It drives the player it is given and hides
 * itself after a timeout. Two posted runnables share the view's message queue: one hides the bar,
 * and the other refreshes progress once a second while the video plays. The bar starts hidden, and
 * show or showWithTimeout makes it visible.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/** Playback controls over a video: play/pause, a seek bar with position and duration, and a full-screen button. */
public class ExoPlayerPlaybackControlView extends FrameLayout {

    /** Told when the user leaves full screen with the button. */
    public interface FullscreenListener {
        void finishWithResult();
    }

    /**
     * Sets the seek bar resolution: a position is mapped to 0..1000 of the duration.
     */
    private static final int PROGRESS_STEPS = 1000;

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private final ImageButton fullscreenButton;
    /**
     * The runnables are kept in fields so that removeCallbacks can cancel the exact instance that
     * was posted.
     */
    private final Runnable hideAction = this::hide;
    private final Runnable updateAction = this::updateProgress;
    private SimpleExoPlayer player;
    private FullscreenListener fullscreenListener;
    private int showTimeoutMs = 3000;

    public ExoPlayerPlaybackControlView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(v -> {
            if (player != null) {
                // Toggles playing, then updateViews swaps the icon and restarts the progress loop.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updateViews();
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setMax(PROGRESS_STEPS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser check keeps updateProgress's own setProgress calls from seeking.
                // Multiplying before dividing keeps precision: with a 120000 ms duration, progress
                // 250 seeks to 30000 ms.
                if (fromUser && player != null && player.getDuration() > 0) {
                    player.seekTo(player.getDuration() * progress / PROGRESS_STEPS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While the user drags, the bar must not hide; onStopTrackingTouch starts the
                // timer again.
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                hideAfterTimeout();
            }
        });
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        fullscreenButton = new ImageButton(context);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_revert);
        fullscreenButton.setOnClickListener(v -> {
            if (fullscreenListener != null) {
                fullscreenListener.finishWithResult();
            }
        });
        bar.addView(playButton);
        // Zero width with weight 1 lets the seek bar take whatever width the buttons and text
        // leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(timeView);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setFullscreenButtonEnabled(false);
        setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        updateViews();
    }

    /** Whether there is a player to control. */
    public boolean isActive() {
        return player != null;
    }

    public boolean isControllerVisible() {
        return getVisibility() == VISIBLE;
    }

    /** How long the controls stay after being shown; 0 keeps them. */
    public void setShowTimeout(int showTimeoutMs) {
        // A new timeout takes effect at once if the bar is showing.
        this.showTimeoutMs = showTimeoutMs;
        if (isControllerVisible()) {
            hideAfterTimeout();
        }
    }

    public void show() {
        showWithTimeout(showTimeoutMs);
    }

    public void showWithTimeout(int timeoutMs) {
        setVisibility(VISIBLE);
        updateViews();
        removeCallbacks(hideAction);
        // A timeout of 0 or less leaves the bar visible until hide is called.
        if (timeoutMs > 0) {
            postDelayed(hideAction, timeoutMs);
        }
    }

    public void hide() {
        hideImmediately();
    }

    public void hideImmediately() {
        removeCallbacks(hideAction);
        // Stopping the progress refresh as well ends the once-a-second loop while the bar is
        // hidden.
        removeCallbacks(updateAction);
        setVisibility(GONE);
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        fullscreenButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setIsInFullscreen(boolean inFullscreen) {
        fullscreenButton.setImageResource(inFullscreen ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_crop);
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacting only to ACTION_DOWN keeps the key's down and up events from toggling playback
        // twice.
        if (player != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    private void updateViews() {
        boolean playing = player != null && player.getPlayWhenReady();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        updateProgress();
    }

    private void updateProgress() {
        removeCallbacks(updateAction);
        // With no player, or while hidden, no progress is drawn and nothing is re-posted, so the
        // loop stops here.
        if (player == null || !isControllerVisible()) {
            return;
        }
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // For example, position 45000 of 90000 ms gives progress 500; a duration that is not
        // positive shows 0.
        seekBar.setProgress(duration > 0 ? (int) (position * PROGRESS_STEPS / duration) : 0);
        timeView.setText(format(position) + " / " + format(Math.max(duration, 0)));
        int state = player.getPlaybackState();
        // The refresh re-posts itself every second only while playback is ready or buffering and
        // meant to play.
        if ((state == Player.STATE_READY || state == Player.STATE_BUFFERING) && player.getPlayWhenReady()) {
            postDelayed(updateAction, 1000);
        }
    }

    private static String format(long ms) {
        // Whole seconds are split into minutes and seconds without hours: 125000 ms gives "2:05",
        // and 3725000 ms gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
