/*
 * Plays a video through MediaPlayer onto a Surface made from this view's own SurfaceTexture.
 * Playback needs both a path and a surface, and they can arrive in either order. So setVideoPath
 * and onSurfaceTextureAvailable both call openVideo, and whichever comes second starts
 * asynchronous preparation. The listeners are handed to the player inside openVideo, so they must
 * be set before then to take effect. Destroying the texture releases the player and the surface.
 */
package com.raltalor.android.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/** Plays a video into a TextureView, so that it can be moved, faded and scaled like any view. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Prepares the video once the view has a surface. */
    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public int getDuration() {
        // While no player exists the answers are -1 for the duration and 0 for the position.
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Releases the player; a later setVideoPath starts over. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openVideo() {
        // If either piece is missing, wait: the other callback will call again.
        if (videoPath == null || surface == null) {
            return;
        }
        // Releases any earlier player, so a new path or a new surface replaces it rather than
        // running beside it.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(getContext(), android.net.Uri.parse(videoPath));
            // Returns at once; the prepared listener hears when the player is ready, and nothing
            // here calls start.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onErrorListener != null) {
                // Failures while setting the source or starting preparation go to the same error
                // listener, with unknown as the kind and IO as the extra code.
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stopPlayback();
        surface.release();
        surface = null;
        // True tells TextureView that this view is done with the texture and it may be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
