package com.syridex.core.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syridex.core.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

/**
 * Plays on a raw SurfaceView. Playback starts only after both onPrepared and a nonzero
 * onVideoSizeChanged have arrived, in either order.
 */
public class HimiVideoActivity extends Activity implements
        SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "MediaPlayerDemo";
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private String videoUrl;

    private boolean videoSizeKnown = false;
    private boolean prepared = false;
    private boolean surfaceReady = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_himi_video);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Gets the media player ready to play the specified URL.
     */
    private void startPlayback() {
        // Clears flags left by an earlier player so a stale prepared or size flag cannot start
        // this one early.
        resetState();

        try {
            videoUrl = "http://gslb.miaopai.com/stream/3D~8BM-7CZqjZscVBEYr5g__.mp4";
            mediaPlayer = new MediaPlayer(this);
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            // 播放的设置
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Called when the end of a media source has been reached during playback.
     */
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        Log.d(TAG, "onCompletion called");
    }

    /**
     * Called when the video size is known or updated.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // Zero sizes are ignored, so without a later nonzero report the video never starts.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        videoSizeKnown = true;
        videoWidth = width;
        videoHeight = height;

        // Whichever of the two callbacks arrives second starts playback.
        if (prepared && videoSizeKnown) {
            startVideo();
        }
    }

    /**
     * Called when the media file is ready for playback.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        prepared = true;

        if (prepared && videoSizeKnown) {
            startVideo();
        }
    }

    /**
     * Called to notify the client that the definition of the graphic buffers
     * has changed. Note that the size of the backing buffers may have changed
     * when this callback is called.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");

    }

    /**
     * Called to notify the client that the definition of the graphic buffers
     * has been destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        surfaceReady = false;
    }

    /**
     * Called to notify the client that the definition of the graphic buffers
     * has been defined.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        // The player is created here because setDisplay needs a live surface. It is built again
        // when the surface is created again, or in onResume when the surface outlived a pause.
        surfaceReady = true;
        startPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceReady && mediaPlayer == null) {
            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on pause, so any later playback uses a new player from the start.
        releasePlayer();
        resetState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        resetState();
    }

    private void releasePlayer() {
        // The null check lets onPause and onDestroy both call this.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reset all state in this activity.
     */
    private void resetState() {
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        videoSizeKnown = false;
    }

    @SuppressWarnings("deprecation")
    private void startVideo() {

        Log.v(TAG, "startVideoPlayback");
        // Sizes the surface buffers to the video's pixel dimensions before starting.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        mediaPlayer.start();
    }

}
