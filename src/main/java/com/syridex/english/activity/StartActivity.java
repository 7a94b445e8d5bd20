/*
 * Splash screen that loads the student profile at launch and then routes to the main screen or to
 * login, no earlier than 2.5 s after onCreate. A successful load puts the profile in the static
 * selfInfo that HimiMainActivity reads through CoreApplication, and marks signin. A failure falls
 * back to a cached JSON profile only when the device is offline. The handler holds the delayed
 * navigation and is cleared on destroy.
 */
package com.syridex.english.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.bean.Selfinfo;
import com.syridex.download.network.NetworkUtils;
import com.syridex.english.HimiApp;
import com.syridex.english.R;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class StartActivity extends Activity {

    /**
     * Minimum time the splash stays visible, measured with elapsedRealtime from onCreate so that
     * wall-clock changes do not affect it.
     */
    private static final long SPLASH_DURATION_MS = 2500L;

    private long startTime;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        startTime = SystemClock.elapsedRealtime();
        loadProfile();
    }

    private void loadProfile() {
        ApiRequest.create(ApiRequest.MODE_SESSION, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Selfinfo>(){}.getType())
                .addParams(new String[]{"action", "stu_profile"})
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo response) {
                        onSelfInfoLoaded(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Offline: fall back to the cached profile
                        if (NetworkUtils.isNetworkAvailable()) {
                            waitThenEnterLogin();
                        } else {
                            String selfinfo = PrefsManager.getInstance().getString("selfinfo", null);
                            if (selfinfo != null)
                                HimiApp.selfInfo = new Gson().fromJson(selfinfo, Selfinfo.class);
                            // A profile already held in memory also leads to the main screen, even
                            // when no cached string exists.
                            if (HimiApp.selfInfo == null)
                                waitThenEnterLogin();
                            else
                                waitThenEnterMain();
                        }
                    }

                    @Override
                    public void onComplete() {
                        waitThenEnterLogin();
                    }

                    // Calls the LoadingSubscriber base handler first, then publishes the profile
                    // and sets the signin flag that HimiMainActivity's head button reads.
                    void onSelfInfoLoaded(Selfinfo response) {
                        super.onSuccess(response);
                        HimiApp.selfInfo = response;
                        PrefsManager.getInstance().putBoolean("signin", true);
                        waitThenEnterMain();
                    }
                });
    }

    /**
     * Navigates at once if the splash time has passed; otherwise it waits the remainder. For
     * example, a response 900 ms after start waits 1600 ms, and at exactly 2500 ms the post uses a
     * zero delay.
     */
    private void waitThenEnterMain() {
        long now = SystemClock.elapsedRealtime();
        if (now - startTime > SPLASH_DURATION_MS)
            enterMain();
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterMain();
                }
            }, startTime + SPLASH_DURATION_MS - now);
        }
    }

    /**
     * Same timing rule as waitThenEnterMain, with the remaining wait computed before the check.
     */
    private void waitThenEnterLogin() {
        long now = SystemClock.elapsedRealtime();
        long timeToWait = startTime + SPLASH_DURATION_MS - now;
        if (now - startTime > SPLASH_DURATION_MS)
            enterLogin();
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterLogin();
                }
            }, timeToWait);
        }
    }


    /**
     * finish removes the splash, so pressing back on the next screen does not return here.
     */
    private void enterMain() {
        Intent intent = new Intent(this, HimiMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void enterLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending navigation, so a delayed callback cannot start a screen after this
        // activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
