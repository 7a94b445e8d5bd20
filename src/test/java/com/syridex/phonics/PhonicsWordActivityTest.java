/*
 * Tests the phonics spelling screen. The word data comes from a zip fetched from `server` and
 * unzipped where PhonicsFileManager expects it. runUntil advances the main looper's clock while
 * real time passes, so both posted delays and the view's timer threads make progress. letters()
 * picks the PhonicsView children tagged as letters and splits them by whether they are currently
 * draggable. spell() drags each draggable letter onto the slot rectangle stored in its tag. The
 * tests check that the task is posted only after the last word, that pausing during the intro
 * bounce restarts the word, and that an item with no data closes with a toast.
 */
package com.syridex.phonics;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.syridex.base.util.IoUtils;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.util.ZipUtils;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.data.PhonicsFileManager;
import com.syridex.phonics.view.PhonicsView;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PhonicsWordActivityTest extends AppTest {

    /**
     * Lets the app's clock run (delays, animations) while the view's Timer threads run in real time.
     */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Gives up with a failure after 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Each round moves the app's clock 50 ms ahead, then sleeps 10 ms so the other threads
            // get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static List<View> letters(PhonicsView view, boolean draggable) {
        List<View> letters = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // A child counts as a letter only if it has the index tag; Boolean.TRUE.equals treats
            // a missing capture tag as not draggable.
            if (child.getTag(R.string.phonics_key_index) != null
                    && (draggable == Boolean.TRUE.equals(child.getTag(R.string.phonics_key_capture)))) {
                letters.add(child);
            }
        }
        return letters;
    }

    /**
     * Waits for the letters to scatter, then drags each onto its own slot.
     */
    private static void spell(final PhonicsView view, int letterCount) throws Exception {
        // Letters become draggable only after they scatter, so the test waits until all of them
        // are.
        runUntil(() -> letters(view, true).size() == letterCount);
        for (View letter : letters(view, true)) {
            // The plain tag holds the letter's target slot, which the letter must have left before
            // the drag.
            assertTrue("scattered off its slot", letter.getTop() != ((Rect) letter.getTag()).top);
            Rect slot = (Rect) letter.getTag();
            // Down 1 px inside the letter's top-left corner, then move and up 1 px inside the
            // slot, with event times of 0, 10 and 20 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    letter.getLeft() + 1, letter.getTop() + 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, slot.left + 1, slot.top + 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, slot.left + 1, slot.top + 1, 0));
            // On release the letter snaps onto its slot's left edge.
            assertEquals(slot.left, letter.getLeft());
        }
        // Once every letter is placed, none stays draggable.
        assertEquals(0, letters(view, true).size());
    }

    /** Item 2 ("it", "ship") downloaded and unzipped, opened with task 7. */
    private static Intent downloadedItem() throws Exception {
        MenuItem item = new MenuItem();
        item.id = 2;
        item.dataUrl = server.fileUrl("phonics_2.zip");
        // The zip goes to the path kept for item id "2", and its contents are unzipped to the
        // folder derived from the same dataUrl.
        String zip = PhonicsFileManager.getInstance().pathForId("2");
        IoUtils.saveToFile(new URL(item.dataUrl).openStream(), zip);
        ZipUtils.unzip(new File(zip), PhonicsFileManager.getInstance().pathForUrl(item.dataUrl));
        return new Intent(RuntimeEnvironment.getApplication(), PhonicsWordActivity.class)
                .putExtra("extra_data", item).putExtra("task_id", 7);
    }

    @Test
    public void spellingEveryWordOpensTheNextAndPostsTheTask() throws Exception {
        final List<Integer> posted = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(e -> posted.add(e.code));

        ActivityController<PhonicsWordActivity> controller =
                Robolectric.buildActivity(PhonicsWordActivity.class, downloadedItem()).setup();
        final PhonicsWordActivity activity = controller.get();
        PhonicsView view = activity.findViewById(R.id.phonics_view);
        final TextView index = activity.findViewById(R.id.phonics_tv_index);

        spell(view, 2); // "it"
        runUntil(() -> "2/2".equals(index.getText().toString()));
        // Finishing the first word must not post the task yet.
        assertTrue(posted.isEmpty());
        spell(view, 3); // "sh" "i" "p"
        runUntil(activity::isFinishing);
        // The posted code equals the "task_id" extra.
        assertEquals(7, (int) posted.get(0));
        subscription.dispose();
        controller.pause().stop().destroy(); // as after finish(): the view's timers end with the test
    }

    @Test
    public void pausedWhileTheIntroBouncesStartsTheWordAgainOnResume() throws Exception {
        ActivityController<PhonicsWordActivity> controller =
                Robolectric.buildActivity(PhonicsWordActivity.class, downloadedItem()).setup();
        final PhonicsView view = controller.get().findViewById(R.id.phonics_view);
        ShadowChoreographer.setPaused(true); // frames only as the clock runs, so the bounce takes its time
        runUntil(() -> letters(view, false).size() == 2 && letters(view, false).get(0).getAnimation() != null);
        final Animation bounce = letters(view, false).get(0).getAnimation();
        controller.pause(); // e.g. a dialog over it: the view keeps drawing
        // The bounce keeps running while paused and is allowed to end before the screen resumes.
        runUntil(bounce::hasEnded);
        controller.resume();
        // After resuming, the word starts again, so both letters scatter and can be spelled.
        spell(view, 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void itemWithoutDataClosesWithoutPostingTheTask() {
        MenuItem item = new MenuItem();
        item.id = 3;
        // This zip is never saved or unzipped here, so the screen finds no word data.
        item.dataUrl = server.fileUrl("phonics_3.zip");
        final List<Integer> posted = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(e -> posted.add(e.code));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonicsWordActivity.class)
                .putExtra("extra_data", item).putExtra("task_id", 7);
        PhonicsWordActivity activity = Robolectric.buildActivity(PhonicsWordActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        // The screen closes with a toast and posts no task, even though it has a task id.
        assertEquals("没有找到单词数据", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
        subscription.dispose();
    }
}
