package com.syridex.phonics.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.syridex.base.log.AppLogger;
import com.syridex.base.prefs.PrefsManager;

/**
 * Plays one local sound file at a time (a new sound stops the previous one).
 */
public class SoundPlayer {
    private static final String KEY_SAVED_TIME = "phonics_sound_time";

    private MediaPlayer player;

    public synchronized void play(String path) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            AppLogger.error("fail to play sound: " + path);
            stop();
        }
    }

    /**
     * Length of the sound in ms, 0 when it cannot be read.
     */
    public int getDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return Math.max(0, mp.getDuration());
        } catch (Exception e) {
            return 0;
        } finally {
            mp.release();
        }
    }

    /**
     * Length of the current sound in ms, 0 when none plays.
     */
    public synchronized int getDuration() {
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Keeps how far the current sound has played (ms; 0 when none plays).
     */
    public synchronized void saveProgress(Context context) {
        int time = 0;
        try {
            time = player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException ignored) {
        }
        PrefsManager.getInstance().putInt(KEY_SAVED_TIME, time);
    }

    public int getSavedTime(Context context) {
        return PrefsManager.getInstance().getInt(KEY_SAVED_TIME, 0);
    }
}
