/*
 * Shared helpers for the core screen tests, built on AppTest's server and waitFor. They provide
 * unused phone numbers and accounts that are created in server.store and signed in through
 * ApiRequest. They also wrap starting a Robolectric activity, clicking, typing, reading text and
 * waiting for a toast or a finishing screen.
 */
package com.syridex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.test.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.User;

/**
 * Helpers of the core screen tests: fresh accounts on the stand-in, starting screens, waiting.
 */
abstract class CoreTest extends AppTest {

    /**
     * Seeded from the clock so separate runs rarely start at the same number, and incremented
     * atomically so concurrent callers get distinct ones.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A phone number no account has yet. */
    static String newPhone() {
        // Pads the counter to eight digits after 139, making eleven digits; e.g. 4567 gives
        // 13900004567.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** A new account on the stand-in, signed in through the app's sign-in request. */
    static User signedInUser() {
        User u;
        synchronized (server.store) {
            u = server.store.addUser(newPhone(), "pw123");
            u.photo = server.store.avatar(5).url;
        }
        final Selfinfo[] self = new Selfinfo[1];
        // Signs in with the same request the app sends, then blocks until onSuccess stores the
        // Selfinfo, which becomes CoreApplication.selfInfo as after a real sign-in.
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                .setResponseType(Selfinfo.class)
                .addParams("action", "signin", "identity", u.phone, "password", "pw123")
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo s) {
                        self[0] = s;
                    }
                });
        waitFor(() -> self[0] != null);
        CoreApplication.selfInfo = self[0];
        return u;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returned as a Callable so waitFor can poll it until the activity finishes.
     */
    static Callable<Boolean> finishing(final Activity a) {
        return a::isFinishing;
    }
}
