/*
 * Checks where the splash screen sends the user. Without a session it opens login, and with one it
 * opens home. When the profile request fails, it opens home only if offline with a stored profile.
 * Each test builds a new StartActivity and reads the screen it started through the inherited
 * started() helper.
 */
package com.syridex.english;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.CoreApplication;
import com.syridex.core.activity.LoginActivity;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.activity.StartActivity;
import com.syridex.net.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends EnglishTest {

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void noSessionWaitsOutTheSplashThenOpensLogin() {
        long t0 = SystemClock.elapsedRealtime();
        StartActivity splash = start();
        assertEquals(LoginActivity.class.getName(), started(splash));
        // The elapsed clock must have advanced at least 2500 ms before login starts, so the splash
        // is held that long.
        assertTrue(SystemClock.elapsedRealtime() - t0 >= 2500);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sessionOpensHomeWithTheProfile() {
        signIn(newUser());
        // Clearing selfInfo shows that the start loads the profile itself; 9 is the new user's
        // star count.
        CoreApplication.selfInfo = null;
        StartActivity splash = start();
        assertEquals(HimiMainActivity.class.getName(), started(splash));
        assertEquals(9, CoreApplication.selfInfo.getStars());
        assertTrue(PrefsManager.getInstance().getBoolean("signin", false));
    }

    /** The profile request fails: offline the stored profile opens home, online login follows. */
    @Test
    public void failedProfileRequestOpensHomeOnlyOfflineWithAStoredProfile() {
        // A stored profile with 7 stars tells it apart from any server profile.
        PrefsManager.getInstance().putString("selfinfo", "{\"stars\":7,\"birth_year\":2015}");
        String himiUrl = ApiConfig.himiUrl;
        // Nothing listens on loopback port 1, so every request fails. The finally restores the
        // shared static URL for later tests.
        ApiConfig.himiUrl = "http://127.0.0.1:1/api/v1.2/app";
        try {
            assertEquals(LoginActivity.class.getName(), started(start()));

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device count as offline; the same stored profile now
            // opens home.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals(HimiMainActivity.class.getName(), started(start()));
            assertEquals(7, CoreApplication.selfInfo.getStars());
        } finally {
            ApiConfig.himiUrl = himiUrl;
        }
    }
}
