/*
 * Tests the picture-book reader and its completion screen. Before each test, a real AudioService
 * binder is registered for bindService, and every bus event is recorded if it is a RestartEvent,
 * ExitEvent or CodeEvent. A sign-in is then completed so requests carry a session. playUntil
 * advances the main looper's clock 100 ms at a time with short real sleeps until a condition
 * holds, which lets the one-second clips end. complete() opens the completion screen directly and
 * waits for its finish UI. The first test walks the reader through play, retry, auto-hiding
 * controls and auto-read to the end; the second checks the stars and the events posted on
 * finishing.
 */
package com.syridex.picbook;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syridex.base.http.SessionManager;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.audio.AudioService;
import com.syridex.core.audio.PlaylistBinder;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.activity.BookCompleteActivity;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.event.ExitEvent;
import com.syridex.picbook.event.RestartEvent;
import com.syridex.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTest {

    private PlaylistBinder player;
    private final List<Object> events = new ArrayList<>();
    private Disposable eventSubscription;

    @Before
    public void bindAudioServiceAndRecordEvents() {
        AudioService service = Robolectric.setupService(AudioService.class);
        player = (PlaylistBinder) service.onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), player);
        // Subscribes to Object so every bus event arrives, then keeps only the three kinds the
        // tests assert on.
        eventSubscription = RxBus.getInstance().toObservable(Object.class).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object e) {
                if (e instanceof RestartEvent || e instanceof ExitEvent || e instanceof CodeEvent) {
                    events.add(e);
                }
            }
        });
        // Each test starts only after a session cookie exists.
        signIn();
    }

    /** Lets the player's clock run (clips are one second long) until the condition holds. */
    private static void playUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // A timeout fails through assertTrue's AssertionError, an Error, so the catch
                // below never swallows it.
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Only checked exceptions from call() or sleep() land here; wrapping them means
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private Callable<Boolean> state(final int state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getState() == state;
            }
        };
    }

    private static Callable<Boolean> page(final ViewPager pager, final int page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == page;
            }
        };
    }

    private BookCompleteActivity complete(String book, int taskId) {
        // The screen is built by hand because Robolectric records a started activity instead of
        // launching it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCompleteActivity.class)
                .putExtra("id", book).putExtra("task_id", taskId);
        final BookCompleteActivity screen = Robolectric.buildActivity(BookCompleteActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.finish_ui).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    private void signIn() {
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                .addParams("action", "signin", "identity", "13800138000", "password", "123456")
                .subscribe(new LoadingSubscriber<Object>());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getCookie() != null;
            }
        });
    }

    @Test
    public void readerPlaysPagesAutoReadsAndOpensTheCompleteScreenAtTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", "jz101");
        // Play and retry wait for the book, held back here until both are tapped.
        TestScheduler io = new TestScheduler();
        // Installed before the activity is built, so the book load scheduled on io is held by the
        // TestScheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        final BookDetailActivity reader = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        reader.findViewById(R.id.btn_play).performClick();
        reader.findViewById(R.id.btn_retry).performClick();
        // Cleared before triggering, so io work scheduled later runs on the real scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Runs the held load only now, after both taps have already been queued.
        io.triggerActions();
        final ViewPager pager = reader.findViewById(R.id.pager);
        View title = reader.findViewById(R.id.rl_title);
        waitFor(state(1));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("My Cat", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        // The bar reads 33 on the first of 3 pages and 100 after the last page.
        assertEquals(33, ((ProgressBar) reader.findViewById(R.id.progressbar)).getProgress());

        // Play pauses and resumes; retry plays the page again, and without auto-read the page
        // stays when its clip ends.
        reader.findViewById(R.id.btn_play).performClick();
        assertEquals(2, player.getState());
        reader.findViewById(R.id.btn_play).performClick();
        assertEquals(1, player.getState());
        reader.findViewById(R.id.btn_retry).performClick();
        // Waits for the retried clip to end; without auto-read the pager stays on page 0.
        playUntil(state(0));
        assertEquals(0, pager.getCurrentItem());

        // The controls hide after 3 s and a touch brings them back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, title.getVisibility());
        // Both touch events use the current uptime so the gesture falls at the present clock time.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(View.VISIBLE, title.getVisibility());

        // Auto-read turns the pages; the end of the last one opens the complete screen.
        reader.findViewById(R.id.rl_auto_read).performClick();
        reader.findViewById(R.id.btn_play).performClick();
        playUntil(page(pager, 1));
        playUntil(page(pager, 2));
        playUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place so getNextStartedActivity can
                // still read it below.
                return shadowOf(reader).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jz101", next.getStringExtra("id"));
        assertEquals(100, ((ProgressBar) reader.findViewById(R.id.progressbar)).getProgress());

        // Redo on the complete screen rewinds the book; finish there closes the reader.
        BookCompleteActivity screen = complete("jz101", 0);
        screen.findViewById(R.id.redo).performClick();
        // Redo brings the reader back to page 0.
        assertEquals(0, pager.getCurrentItem());
        // A fresh completion screen is needed because the redo click used up the previous one.
        screen = complete("jz101", 0);
        screen.findViewById(R.id.finish).performClick();
        // Finishing on the completion screen also closes the reader.
        assertTrue(reader.isFinishing());
        eventSubscription.dispose();
    }

    @Test
    public void completeScreenShowsStarsAndPostsTheTaskOnFinish() {
        BookCompleteActivity screen = complete("jz201", 7);
        // The first completion of this book shows 3 stars in the gold row.
        assertEquals("x 3", ((TextView) screen.findViewById(R.id.tv_gold)).getText().toString());
        screen.findViewById(R.id.next).performClick();
        assertTrue(screen.isFinishing());
        // Finishing with a task posts an ExitEvent first and then the task's CodeEvent.
        assertTrue(events.get(0) instanceof ExitEvent);
        assertEquals(7, ((CodeEvent) events.get(1)).code);

        // A second read earns nothing: the gold row hides. Without a task, next restarts the book.
        events.clear();
        screen = complete("jz201", 0);
        // Completing the same book again hides the gold row.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_gold).getVisibility());
        screen.findViewById(R.id.next).performClick();
        // Without a task, next posts only a RestartEvent.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof RestartEvent);
        eventSubscription.dispose();
    }
}
