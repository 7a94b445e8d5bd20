/*
 * Runs the app's start end to end with native graphics, moving from screen to screen until home
 * and saving a picture of each one. follow() builds each screen from the intent the previous one
 * started, lets it settle and photographs it. On the login screen it enters the seeded phone and
 * password before asking next() for the following intent. start() clears the cookie and launches
 * twice, so the first pass must go through login and the second, with the session kept, must go
 * straight home.
 */
package com.syridex.english;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.syridex.base.http.SessionManager;
import com.syridex.core.activity.LoginActivity;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.activity.StartActivity;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches StartActivity against the stand-in server, follows the
 * screens it reaches, signing in the seeded user on the login screen, and writes a PNG of each
 * screen to target/screens/. Run with `mvn -q -B test -Dtest=StartRun`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartRun extends AppTest {

    /**
     * Relative to the working directory; start() creates it before any shot is written.
     */
    private final File dir = new File("target/screens");
    /**
     * Counts shots across both launches so file names sort in visiting order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Clearing the cookie makes the first launch reach login whatever an earlier run left
        // behind.
        SessionManager.clearCookie();
        // First launch, nobody signed in: start -> login -> (seeded user) -> home.
        follow(new Intent(Intent.ACTION_MAIN), StartActivity.class);
        // Second launch, the session kept: start -> home.
        follow(new Intent(Intent.ACTION_MAIN), StartActivity.class);
    }

    /**
     * The loop ends only on home. Any other screen that starts nothing fails the assertNotNull,
     * naming the screen it stalled on.
     */
    private void follow(Intent intent, Class<? extends Activity> screen) throws Exception {
        while (screen != null) {
            // setClass retargets the same Intent at the screen class, keeping the extras the
            // previous screen put in it.
            Activity activity = Robolectric.buildActivity(screen, intent.setClass(
                    org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
            settle(1500);
            shoot(activity);
            if (activity instanceof HimiMainActivity) {
                return;
            }
            if (activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(com.syridex.core.R.id.edt_username)).setText(Store.SEED_PHONE);
                ((EditText) activity.findViewById(com.syridex.core.R.id.edt_password)).setText(Store.SEED_PASSWORD);
                activity.findViewById(com.syridex.core.R.id.bt_login).performClick();
            }
            intent = next(activity);
            assertNotNull("no screen after " + screen.getSimpleName(), intent);
            // The class is loaded by name from the started component. asSubclass throws if it is
            // not an Activity.
            screen = Class.forName(intent.getComponent().getClassName(), true,
                    getClass().getClassLoader()).asSubclass(Activity.class);
        }
    }

    /** The next screen the activity starts, waiting (on the app's clock too) for up to ten seconds. */
    private static Intent next(Activity activity) {
        // 200 tries of 50 ms give the ten seconds, counted both on the looper clock and in real
        // time.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(50);
        }
        return null;
    }

    /**
     * Advances the main looper clock by ms, sleeps the same real time so background threads can
     * finish, then runs whatever they posted to the main thread.
     */
    private static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shoot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The number is zero-padded, so the third shot, taken on login, is written as
        // "03-LoginActivity.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
