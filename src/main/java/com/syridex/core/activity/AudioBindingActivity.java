/*
 * Binds an AudioService when the screen is created and hands it to subclasses as a PlaylistBinder
 * once the connection arrives. The activity registers itself as the binder's PlaybackListener, and
 * the four callbacks are left empty so subclasses override only the ones they need. finish()
 * resets the binder and unbinds, so use of the service ends with this screen.
 */
package com.syridex.core.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.syridex.core.audio.AudioService;
import com.syridex.core.audio.PlaylistBinder;
import com.syridex.core.listener.PlaybackListener;

public class AudioBindingActivity extends BaseActivity implements PlaybackListener {

    /**
     * Stays null until onServiceConnected runs, which happens after onCreate returns, so
     * subclasses should start using it from onAudioServiceConnected rather than from onCreate.
     */
    protected PlaylistBinder audioService;

    protected ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindAudioService();
    }

    protected void bindAudioService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                audioService = (PlaylistBinder) service;
                audioService.setListener(AudioBindingActivity.this);
                audioService.setSkipIndexSave(false);
                // Runs last, so the listener is already attached when a subclass starts driving
                // the binder.
                onAudioServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

        };

        Intent audioIntent = new Intent(this, AudioService.class);
        bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Subclass hook, called on every connection.
     */
    protected void onAudioServiceConnected() {}

    @Override
    public void finish() {
        super.finish();
        // Cleanup runs only when the activity is actually finishing. The binder is reset and
        // dropped before unbinding, so no later call reaches a released service.
        if (isFinishing()) {
            if (audioService != null) {
                audioService.reset();
                audioService = null;
            }
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onProgress(int position, int duration) {

    }

    @Override
    public void onError(Throwable e, String desc) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

}
