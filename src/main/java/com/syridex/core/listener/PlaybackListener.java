package com.syridex.core.listener;

import android.media.MediaPlayer;

/**
 * Callbacks of AudioPlayer, handed on by PlaylistBinder to the bound screen.
 */
public interface PlaybackListener {

    void onPrepared(MediaPlayer mediaPlayer);

    void onProgress(int position, int duration);

    void onCompletion(MediaPlayer mediaPlayer);

    void onError(Throwable e, String url);
}
