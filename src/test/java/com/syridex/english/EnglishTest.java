/*
 * Base class for the start and home screen tests. Before each test it clears the session and the
 * sign-in prefs. Its helpers create and sign in server users and wait until an activity starts
 * another screen. settle both advances the main looper's clock and sleeps in real time, because
 * network answers come from other threads and are then posted to the main looper.
 */
package com.syridex.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.test.AppTest;

import org.junit.Before;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start and home screen tests: a signed-in user, the next screen started. */
public abstract class EnglishTest extends AppTest {

    /**
     * Static counter, so phone numbers stay distinct across every test in the run.
     */
    private static int phones;

    /**
     * Stores null under the saved profile, check-in date and sign-in keys, turns music back on and
     * drops the in-memory profile, so each test starts signed out.
     */
    @Before
    public void signedOut() {
        SessionManager.clearCookie();
        for (String key : new String[]{"selfinfo", "checkin_date", "signin"}) {
            PrefsManager.getInstance().putString(key, null);
        }
        PrefsManager.getInstance().putBoolean("music_on", true);
        CoreApplication.selfInfo = null;
    }

    /** A new account on the stand-in, so server state (check-ins) starts empty. */
    protected static User newUser() {
        // The phone is "1390000" plus a four-digit counter, so the first user gets 13900000001.
        User u = server.store.addUser("1390000" + String.format("%04d", ++phones), "pw1234");
        u.birth_year = 2014;
        u.stars = 9;
        u.diamonds = 4;
        u.photo = server.fileUrl("me.png");
        return u;
    }

    /** Signs u in through the app's request (session cookie and prefs selfinfo) and sets selfInfo. */
    protected static Selfinfo signIn(User u) {
        // A one-element array lets the anonymous subscriber hand its result back to this method.
        final Selfinfo[] result = new Selfinfo[1];
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                .setResponseType(Selfinfo.class)
                .addParams("action", "signin", "identity", u.phone, "password", u.password)
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo s) {
                        result[0] = s;
                    }
                });
        // Only a successful sign-in sets the result, so only a success ends this wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        CoreApplication.selfInfo = result[0];
        return result[0];
    }

    /** Runs the app's clock and the main looper until the activity starts another screen. */
    protected static Intent nextStarted(Activity activity) {
        // Up to 200 rounds of 50 ms, about ten seconds, before it fails.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(50);
        }
        throw new AssertionError("no screen started");
    }

    protected static void settle(long ms) {
        // Idling for the duration runs delayed tasks; the sleep gives background threads time to
        // answer; the final idle runs whatever they posted meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class name of the next started screen, waiting as nextStarted does.
     */
    protected static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
