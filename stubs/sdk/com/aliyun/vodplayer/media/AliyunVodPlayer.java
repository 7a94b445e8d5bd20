// Stand-in for the Aliyun VOD player SDK's AliyunVodPlayer: a plain player on android.media.MediaPlayer
// that plays the URL carried by the play auth.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private PlayerState state = PlayerState.Idle;
    private AliyunPlayAuth auth;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;

    public AliyunVodPlayer(Context context) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PlayerState.Prepared;
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error(what, extra);
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.Completed;
                if (completionListener != null) completionListener.onCompletion();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(percent);
            }
        });
    }

    /**
     * Does nothing here; the Aliyun player uses this call to turn on its native log output.
     */
    public void enableNativeLog() {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setDisplay(SurfaceHolder holder) {
        // The app passes the holder before its surface exists; MediaPlayer only takes a live one.
        Surface surface = holder.getSurface();
        if (surface == null || surface.isValid()) player.setDisplay(holder);
    }

    /**
     * Does nothing here; the Aliyun player needs this call from the surface callback so that it
     * redraws for the new surface size.
     */
    public void surfaceChanged() {
    }

    public void setAuthInfo(AliyunPlayAuth auth) {
        this.auth = auth;
    }

    public void prepareAsync() {
        try {
            player.setDataSource(auth.playAuth);
            player.prepareAsync();
        } catch (IOException e) {
            error(-1, 0);
        }
    }

    public void start() {
        player.start();
        state = PlayerState.Started;
    }

    public void pause() {
        player.pause();
        state = PlayerState.Paused;
    }

    public void seekTo(int ms) {
        if (isReady()) player.seekTo(ms);
    }

    public long getDuration() {
        return isReady() ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isReady() ? player.getCurrentPosition() : 0;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public void release() {
        player.release();
        state = PlayerState.Released;
    }

    private boolean isReady() {
        return state == PlayerState.Prepared || state == PlayerState.Started
                || state == PlayerState.Paused || state == PlayerState.Completed;
    }

    private void error(int what, int extra) {
        state = PlayerState.Error;
        if (errorListener != null) errorListener.onError(what, extra);
    }
}
