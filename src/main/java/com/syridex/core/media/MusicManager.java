package com.syridex.core.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.syridex.base.BaseApplication;
import com.syridex.base.log.AppLogger;

import java.io.IOException;

/**
 * The app's one background-music player: plays a sound file from the assets.
 */
public class MusicManager {

    private static MusicManager instance;

    private MediaPlayer player;
    private String path;
    // Kept after release, so play() can start the last music again.
    private String lastPath;
    private boolean lastLoop;

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /**
     * Plays the asset at assetPath, resuming it if it is already loaded.
     */
    public void play(String assetPath, boolean loop) {
        if (player != null && assetPath.equals(path)) {
            player.setLooping(loop);
            resume();
            return;
        }
        release();
        try {
            AssetFileDescriptor fd = BaseApplication.context.getAssets().openFd(assetPath);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setLooping(loop);
            player.prepare();
            player.start();
            path = assetPath;
            lastPath = assetPath;
            lastLoop = loop;
        } catch (IOException e) {
            AppLogger.warn("music " + assetPath + ": " + e.getMessage());
            release();
        }
    }

    /**
     * Resumes the last music, or starts it again after stop/release; nothing happens when none was
     * played yet.
     */
    public void play() {
        if (player == null && lastPath != null) {
            play(lastPath, lastLoop);
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            release();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            path = null;
        }
    }

    private void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }
}
