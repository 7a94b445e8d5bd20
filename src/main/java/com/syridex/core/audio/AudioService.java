package com.syridex.core.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays audio for the bound screens through one PlaylistBinder over one AudioPlayer.
 */
public class AudioService extends Service {

    private AudioPlayer audioPlayer;
    private PlaylistBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        audioPlayer = new AudioPlayer();
        binder = new PlaylistBinder(audioPlayer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        audioPlayer.initPlayer();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // A screen that finished reset the player, which stopped its progress thread.
        audioPlayer.initPlayer();
    }

    @Override
    public void onDestroy() {
        binder.reset();
        super.onDestroy();
    }
}
