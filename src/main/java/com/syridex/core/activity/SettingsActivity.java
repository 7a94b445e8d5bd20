/*
 * Settings screen built on BaseActivity's content container. It shows the user's avatar, two
 * toggles stored in PrefsManager under "music_on" and "sound_on", and buttons for editing the
 * avatar, resetting the password and logging out. The music toggle also plays or pauses
 * MusicManager right away, while the sound toggle only stores its flag. Logout calls the user
 * endpoint, then clears the "signin" flag, broadcasts a LogoutEvent and opens the login screen.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.ProfileChangedEvent;
import com.syridex.bus.event.LogoutEvent;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.media.MusicManager;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private Disposable avatarSubscription;

    private ToggleButton musicToggle;
    private ToggleButton soundToggle;

    private boolean musicOn;
    private boolean soundOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which sets the base layout containing the content
        // container. initViews then finds its views inside the inflated layout.
        inflateContent(R.layout.activity_settings);
        initViews();

        // Redraws the avatar from CoreApplication.selfInfo when an ProfileChangedEvent arrives. The
        // event itself is not read, so selfInfo must be updated before the event is posted.
        avatarSubscription = RxBus.getInstance().toObservable(ProfileChangedEvent.class)
                .subscribe(new Consumer<ProfileChangedEvent>() {
                    @Override
                    public void accept(ProfileChangedEvent event) throws Exception {
                        ImageLoader.display(CoreApplication.selfInfo.getPhoto(), (ImageView) findViewById(R.id.avatar));
                    }
                });
    }

    private void initViews() {
        ImageLoader.display(CoreApplication.selfInfo.getPhoto(), (ImageView) findViewById(R.id.avatar));
        findViewById(R.id.layout_avatar).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_fq).setOnClickListener(this);
        findViewById(R.id.btn_resetpw).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        musicToggle = (ToggleButton) findViewById(R.id.toggle_music);
        // Both flags default to true when they have never been stored.
        musicOn = PrefsManager.getInstance().getBoolean("music_on", true);
        // The checked state is restored before any listener is attached, so loading the saved
        // values neither writes them back nor starts music.
        musicToggle.setChecked(musicOn);
        musicToggle.setBackgroundResource(musicOn ? R.drawable.button_on : R.drawable.button_off);
        soundToggle = (ToggleButton) findViewById(R.id.toggle_sound);
        soundOn = PrefsManager.getInstance().getBoolean("sound_on", true);
        soundToggle.setChecked(soundOn);
        soundToggle.setBackgroundResource(soundOn ? R.drawable.button_on : R.drawable.button_off);

        // Each change swaps the background drawable and stores the new flag, and music playback
        // follows straight away.
        musicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    musicToggle.setBackgroundResource(R.drawable.button_on);
                    PrefsManager.getInstance().putBoolean("music_on", true);
                    MusicManager.getInstance().play();
                } else {
                    musicToggle.setBackgroundResource(R.drawable.button_off);
                    PrefsManager.getInstance().putBoolean("music_on", false);
                    MusicManager.getInstance().pause();
                }
            }
        });

        // Unlike the music toggle, nothing is played or paused here; only the flag and the
        // drawable change.
        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    soundToggle.setBackgroundResource(R.drawable.button_on);
                    PrefsManager.getInstance().putBoolean("sound_on", true);
                } else {
                    soundToggle.setBackgroundResource(R.drawable.button_off);
                    PrefsManager.getInstance().putBoolean("sound_on", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // btn_edit and layout_avatar both open MyAvatarActivity. Launches go through
        // BaseActivity's guarded startActivity, so a second tap before this screen resumes is
        // ignored.
        if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_edit || v.getId() == R.id.layout_avatar) {
            startActivity(new Intent(this, MyAvatarActivity.class));
        } else if (v.getId() == R.id.btn_fq) {
            openFaq();
        } else if (v.getId() == R.id.btn_resetpw) {
            openResetPassword();
        } else if (v.getId() == R.id.btn_logout) {
            logout();
        }
    }

    private void openFaq() {
    }

    private void openResetPassword() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    private void logout() {
        // Caching is off so the logout request is not answered from a cached response.
        ApiRequest.create(ApiRequest.MODE_LOGOUT, ApiConfig.userUrl)
                .setUseCache(false)
                .addParams("action", "logout")
                .subscribe(new LoadingSubscriber<Object>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        PrefsManager.getInstance().putBoolean("signin", false);
                        // Every BaseActivity still subscribed receives this event, and its default
                        // onFinishRequested finishes it. This screen also finishes itself
                        // explicitly after starting the login screen.
                        RxBus.getInstance().post(new LogoutEvent());

                        SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                        SettingsActivity.this.finish();
                    }
                }.setShowLoading(true));
    }

    @Override
    protected void onDestroy() {
        // The avatar subscription lives from onCreate until here, unlike BaseActivity's loading
        // subscriptions. A profile change made on another screen therefore redraws the avatar
        // while this screen waits in the back stack.
        super.onDestroy();
        if (avatarSubscription != null && !avatarSubscription.isDisposed()) {
            avatarSubscription.dispose();
            avatarSubscription = null;
        }
    }


}
