/*
 * Robolectric tests that drive the picture-book shelves end to end: paging and category switching
 * on the Disney shelf, the tile's download, cancel, unzip and reader cycle, and the guided shelf's
 * book menu. Each test builds an activity and then polls through AppTest.waitFor, which idles the
 * main looper until a condition built by itemCount, visible or an inline Callable holds. The
 * shelves' requests and file downloads are answered by the server that AppTest starts. Singletons
 * outlive a single test: DownloadManager, PrefsManager, RxBus and ShadowToast. One test swaps the
 * RxJava io scheduler and restores it.
 */
package com.syridex.picbook;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crazylonely.reader.DisneyEpubDisplayActivity;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.AudioCacheUtils;
import com.syridex.download.DownloadManager;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.resource.IslandIconMapper;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.event.CompleteEvent;
import com.syridex.picbook.ui.DsnBookUi;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShelfTest extends AppTest {

    /**
     * True only once the adapter is set, holds exactly n items and at least one child is laid out.
     * A test can therefore call getChildAt(0) right after the wait; with 4 items bound but no
     * children yet, it keeps polling.
     */
    private static Callable<Boolean> itemCount(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n && list.getChildCount() > 0;
            }
        };
    }

    /**
     * Reads the visibility afresh on each call, so waitFor sees a change made later by the tile's
     * own binding.
     */
    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** A slow drag up on the list: no fling, so the list goes back to idle on release. */
    private static void dragUp(View list) {
        // All three events share the down time t. The up event comes 5 s after the move, at the
        // same point, so the velocity tracked at release is close to zero and no fling starts.
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the list's centre, and the 100 px drag up stays inside the list.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void disneyShelfPagesOnScrollAndToastsAtTheEnd() {
        DSN_BookShelfActivity shelf = Robolectric.buildActivity(DSN_BookShelfActivity.class).setup().get();
        final RecyclerView list = shelf.findViewById(R.id.recycler_view);
        waitFor(itemCount(list, 4));

        dragUp(list);
        waitFor(itemCount(list, 6));

        dragUp(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The literal is the receiver of equals, so a null latest toast gives false and
                // the wait goes on.
                return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The drag at the end must leave the adapter at 6 items.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aTappedCategoryLoadsItsBooksInPlaceOfTheFirst() {
        CoreApplication.selfInfo = new Selfinfo();
        HimiMainActivity home = Robolectric.buildActivity(HimiMainActivity.class).setup().get();
        // The Disney island is found by its tag under main_land. The click only records an intent
        // on the home screen's shadow, and the next statement builds the shelf from that intent,
        // so the shelf gets whatever extras the home screen put in it.
        home.findViewById(com.syridex.english.R.id.main_land).findViewWithTag(IslandIconMapper.ISLAND_DISNEYLAND).performClick();
        DSN_BookShelfActivity shelf = Robolectric.buildActivity(DSN_BookShelfActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        waitFor(itemCount(list, 4));
        // The categories are the children of shelf_categories. Index 1 is the second one, and
        // tapping it swaps the 4 books of the first category for its own 2.
        TextView second = (TextView) ((ViewGroup) shelf.findViewById(R.id.shelf_categories)).getChildAt(1);
        assertEquals("分类2", second.getText().toString());
        second.performClick();
        waitFor(itemCount(list, 2));
    }

    @Test
    public void disneyBookDownloadsCancelsRestartsAndOpensInTheReader() {
        // The controller is kept so the test can later pause and resume the shelf and read the
        // activities it started.
        ActivityController<DSN_BookShelfActivity> controller = Robolectric.buildActivity(DSN_BookShelfActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        waitFor(itemCount(list, 4));
        // Child 0 is the tile for book 101, whose zip the test looks for below.
        final View tile = list.getChildAt(0);
        final View download = tile.findViewById(R.id.btn_download);
        final View progress = tile.findViewById(R.id.progress);
        final View shadow = tile.findViewById(R.id.shadow);
        waitFor(visible(download));
        assertEquals("下载", ((TextView) download).getText().toString());

        // The first tap shows the toast at once, while the url is being fetched, and the progress
        // bar appears afterwards.
        tile.performClick();
        assertEquals("下载地址获取中", ShadowToast.getTextOfLatestToast());
        waitFor(visible(progress));
        // The downloaded file lies at the cache path of the zip url plus ".zip". The loop below
        // also accepts an existing file, because the download may finish before the task is ever
        // seen.
        final String zipPath = AudioCacheUtils.getCachePath(server.fileUrl("dsn_book_101.zip")) + ".zip";
        // The download is handed over on an io thread; the main looper stays still until it has its tasks.
        long end = System.currentTimeMillis() + 10000;
        // This loop spins with Thread.yield instead of idling the looper, so the tile's state does
        // not move on. It exits once DownloadManager has the task or the file exists, and the
        // assertTrue fails it after 10 s.
        while (!DownloadManager.getInstance().hasTask(zipPath) && !new File(zipPath).exists()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }

        // A tap while downloading cancels; the next tap starts again with the url it has.
        tile.performClick();
        // The cancel takes effect within the tap itself: the button is back, the progress bar is
        // gone and the task is removed, with no idling in between.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(DownloadManager.getInstance().hasTask(zipPath));
        tile.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow, the progress bar and the button are all gone only once the download
                // has finished and the tile shows the book as ready.
                return shadow.getVisibility() == View.GONE && progress.getVisibility() == View.GONE
                        && download.getVisibility() == View.GONE;
            }
        });
        assertTrue(new File(zipPath).exists());

        // Ready: a tap unzips and opens the reader on the folder, which the shelf deletes on return.
        // A second tap before the unzip has started is refused.
        TestScheduler io = new TestScheduler();
        // While the TestScheduler stands in for io, the unzip that the first tap schedules stays
        // queued, so the second tap comes before it has started. The handler is reset to null
        // before triggerActions, so any io work the queued actions start runs on the real
        // scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        tile.performClick();
        tile.performClick();
        RxJavaPlugins.setIoSchedulerHandler(null);
        io.triggerActions();
        assertEquals("正在解压文件，请稍等", ShadowToast.getTextOfLatestToast());
        // A one-slot array lets the anonymous Callable hand the intent it found back to the test.
        final Intent[] reader = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the loop keeps the
                // first non-null one.
                reader[0] = shadowOf(controller.get()).getNextStartedActivity();
                return reader[0] != null;
            }
        });
        assertEquals(DisneyEpubDisplayActivity.class.getName(), reader[0].getComponent().getClassName());
        final File folder = new File(reader[0].getStringExtra("folderpath"));
        // The folder passed as folderpath holds the unpacked book, and one of its page images is
        // checked.
        assertTrue(new File(folder, "OEBPS/images/page_1.png").exists());
        assertEquals("Pebble the Brave", reader[0].getStringExtra("title"));

        // Pausing and resuming the shelf runs its return path. The wait needs the folder gone and
        // book_path read as empty, and the default of "" means a missing key also passes.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !folder.exists() && PrefsManager.getInstance().getString("book_path", "").isEmpty();
            }
        });
    }

    @Test
    public void guidedShelfOpensTheMenuWhoseButtonsOpenTheBook() {
        ActivityController<JZ_BookShelfActivity> controller = Robolectric.buildActivity(JZ_BookShelfActivity.class).setup();
        JZ_BookShelfActivity shelf = controller.get();
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        // The guided shelf shows 3 books, and its menu starts hidden.
        waitFor(itemCount(list, 3));
        View menu = shelf.findViewById(R.id.book_menu);
        assertEquals(View.GONE, menu.getVisibility());

        // Tapping the second book fills the menu with that book. In it, talk starts selected and
        // play unselected.
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("The Red Ball", ((TextView) menu.findViewById(R.id.tv_book_name)).getText().toString());
        assertTrue(menu.findViewById(R.id.btn_talk).isSelected());
        assertFalse(menu.findViewById(R.id.btn_play).isSelected());

        // Read starts BookDetailActivity for book jz102 in MODE_AUTO.
        menu.findViewById(R.id.btn_read).performClick();
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("jz102", read.getStringExtra("book"));
        assertEquals(BookDetailActivity.MODE_AUTO, read.getIntExtra("type", -1));

        // After a pause and resume, play, still unselected, opens the same book in MODE_PLAY.
        controller.pause().resume();
        menu.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(shelf).getNextStartedActivity();
        assertEquals("jz102", play.getStringExtra("book"));
        assertEquals(BookDetailActivity.MODE_PLAY, play.getIntExtra("type", -1));

        menu.findViewById(R.id.btn_talk).performClick();
        // Talk starts nothing and only shows a toast.
        assertEquals("暂未开发游戏功能", ShadowToast.getTextOfLatestToast());

        // Finishing the book in play mode unlocks play in the menu.
        RxBus.getInstance().post(new CompleteEvent());
        assertTrue(menu.findViewById(R.id.btn_play).isSelected());

        // Back closes the menu before it leaves the shelf.
        shelf.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void recreatedGuidedShelfLeavesTheOldMenuAlone() {
        ActivityController<JZ_BookShelfActivity> controller = Robolectric.buildActivity(JZ_BookShelfActivity.class).setup();
        View oldPlay = controller.get().findViewById(R.id.book_menu).findViewById(R.id.btn_play);
        controller.recreate();
        RxBus.getInstance().post(new CompleteEvent());
        assertFalse(oldPlay.isSelected());
        assertTrue(controller.get().findViewById(R.id.book_menu).findViewById(R.id.btn_play).isSelected());
    }

    @Test
    public void reusedTileAsksForTheUrlOfItsNewBook() {
        DSN_BookShelfActivity shelf = Robolectric.buildActivity(DSN_BookShelfActivity.class).setup().get();
        RecyclerView list = shelf.findViewById(R.id.recycler_view);
        waitFor(itemCount(list, 4));
        // Child 1 is cast to DsnBookUi so the test can rebind it with setBookData. It first starts
        // fetching its own book, and the progress bar shows.
        DsnBookUi tile = (DsnBookUi) list.getChildAt(1);
        final View progress = tile.findViewById(R.id.progress);
        final View download = tile.findViewById(R.id.btn_download);
        waitFor(visible(download));
        tile.performClick();
        waitFor(visible(progress));

        // The tile is bound to another book: a tap asks for that book's url, not the old one's.
        DSNBooks.DSNBook other = new DSNBooks.DSNBook();
        other.id = 201;
        other.pic = server.fileUrl("dsn_cover_201.png");
        other.down_url = server.fileUrl("dsn_book_201.zip");
        other.file_md5 = "";
        // The tile is rebound to book 201 while still busy with its old book, and the wait below
        // needs its download button back.
        tile.setBookData(other);
        waitFor(visible(download));
        // The toast is reset so the assertion below can only see the toast raised by this tap.
        ShadowToast.reset();
        tile.performClick();
        assertEquals("下载地址获取中", ShadowToast.getTextOfLatestToast());
        final String zipPath = AudioCacheUtils.getCachePath(other.down_url) + ".zip";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new book's zip path comes from other.down_url, so an existing file proves
                // the new url was used. The progress bar must also have left VISIBLE.
                return new File(zipPath).exists() && progress.getVisibility() != View.VISIBLE;
            }
        });
    }
}
