/*
 * Robolectric tests for the song screens: a menu list that pages on pull-up, then ends with a
 * toast and opens a song, and a song detail page whose episode rows open different players. The
 * public static helpers work on any PullToRefreshListView. rows strips the header and footer
 * wrapper, pullUp makes a finger-like gesture, pullUpTo and pullUpAtEnd add the waits for a page
 * or for the end toast, and tap opens a row and returns the started intent. All waiting goes
 * through AppTest.waitFor, against the server that AppTest starts.
 */
package com.syridex.songs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.core.activity.WebActivity;
import com.syridex.songs.activity.SongDetailActivity;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SongsTest extends AppTest {

    /** The list's rows without the pull-to-refresh header and footer. */
    public static ListAdapter rows(PullToRefreshListView list) {
        // The pull-to-refresh library adds its header and footer through a HeaderViewListAdapter.
        // Unwrapping it lets counts and positions refer to data rows only, so 3 songs read as 3.
        ListView lv = list.getRefreshableView();
        return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Drags the list up past its footer and lets go, as a finger does. */
    private static void pullUp(PullToRefreshListView list) {
        // Scrolled to the end first: only there does the list let itself be pulled up.
        list.getRefreshableView().scrollListBy(10000);
        // There are 20 moves of 20 px each, 10 ms apart, starting 10 px above the bottom. That is
        // 400 px in all, and the up event at t + 210 ms lands where the last move ended, at y -
        // 400.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Small steps: the pull passes "pull to refresh" before "release to refresh".
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** Pulls the list up (its mode is pull-from-end) and waits until the rows number n. */
    public static void pullUpTo(final PullToRefreshListView list, final int n) {
        pullUp(list);
        // The wait also needs refreshing to be over, so that a next pull is not made while the
        // list is still busy.
        waitFor(() -> rows(list).getCount() == n && !list.isRefreshing());
    }

    /** Pulls up once more at the end of the list: no request, the "no more" toast. */
    public static void pullUpAtEnd(final PullToRefreshListView list) {
        // Without the reset, a no-more toast left over from an earlier pull would end the wait at
        // once.
        ShadowToast.reset();
        pullUp(list);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps row i and answers the screen it opened. */
    public static Intent tap(BaseActivity a, PullToRefreshListView list, int i) {
        a.allowStartActivity();
        // getView is called with a null convertView, so a fresh row view is built for position i
        // and clicked. The returned intent is whatever the shadow recorded, or null if nothing was
        // started.
        rows(list).getView(i, null, list.getRefreshableView()).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void songListPagesEndsWithToastAndOpensASong() {
        SongMenuActivity a = Robolectric.buildActivity(SongMenuActivity.class).setup().get();
        PullToRefreshListView list = a.findViewById(R.id.song_lv_menu);
        // The first page has 3 songs, one pull brings it to 5, and a further pull only toasts.
        waitFor(() -> rows(list).getCount() == 3);
        pullUpTo(list, 5);
        pullUpAtEnd(list);
        assertEquals(5, rows(list).getCount());

        // Row 1 is the second song, and its SongsBean travels as the parcelable extra_data.
        Intent next = tap(a, list, 1);
        assertEquals(SongDetailActivity.class.getName(), next.getComponent().getClassName());
        SongMenuData.SongsBean song = next.getParcelableExtra("extra_data");
        assertEquals(2, song.getId());
        assertEquals("Old MacDonald", song.getName());
    }

    @Test
    public void songDetailShowsSongPagesEpisodesAndOpensEachPlayer() {
        // The song is parsed from JSON with Gson, the same extra a tapped row would pass. Its pic
        // points at the server, so the cover view gets a controller.
        SongMenuData.SongsBean song = new Gson().fromJson("{\"id\":1,\"name\":\"Twinkle\",\"video_count\":3,\"pic\":\""
                + server.fileUrl("songs_1.png") + "\"}", SongMenuData.SongsBean.class);
        SongDetailActivity a = Robolectric.buildActivity(SongDetailActivity.class,
                new Intent().putExtra("extra_data", song)).setup().get();
        assertEquals("Twinkle", text(a, R.id.song_tv_name));
        assertEquals("共3集", text(a, R.id.song_tv_episodes));
        assertNotNull(((SimpleDraweeView) a.findViewById(R.id.song_sdv_cover)).getController());
        PullToRefreshListView list = a.findViewById(R.id.song_prlv_episodes);
        // The episodes arrive 2 first, then 1 more for 3, which matches video_count.
        waitFor(() -> rows(list).getCount() == 2);
        pullUpTo(list, 3);
        pullUpAtEnd(list);

        // Each of the three rows opens a different screen: row 0 opens AliyunVideoActivity with id
        // 101 and type 1, row 1 opens HimiVideoActivity_1, and row 2 opens WebActivity on the
        // episode's mp3 url.
        Intent aliyun = tap(a, list, 0);
        assertEquals(AliyunVideoActivity.class.getName(), aliyun.getComponent().getClassName());
        assertEquals(101, aliyun.getIntExtra("extra_id", 0));
        assertEquals(1, aliyun.getIntExtra("extra_type", 0));
        assertEquals("Twinkle Twinkle 1", aliyun.getStringExtra("extra_name"));
        assertEquals(HimiVideoActivity_1.class.getName(), tap(a, list, 1).getComponent().getClassName());
        Intent web = tap(a, list, 2);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.fileUrl("video_103.mp3"), web.getStringExtra("url"));
    }
}
