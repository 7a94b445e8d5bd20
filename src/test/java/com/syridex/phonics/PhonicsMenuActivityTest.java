/*
 * Tests the phonics menu screen, whose grid shows the items that `server` lists. The first test
 * taps an item to download it. It then runs the main looper one task at a time, rebuilding the
 * first cell through the adapter after each task, so it can record every progress label shown
 * during the download. Once the item is done, tapping it again opens PhonicsWordActivity. The
 * second test swaps the menu handler for one item whose data file is missing, checks the failure
 * toast and the reset cell, and restores the default handlers in finally.
 */
package com.syridex.phonics;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.view.PhonicsItemView;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.PhonicsActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhonicsMenuActivityTest extends AppTest {

    private static PhonicsItemView cell(GridView grid, int position) {
        // Reads the laid-out child, which only changes after the grid lays out again.
        return (PhonicsItemView) grid.getChildAt(position).findViewById(R.id.phonics_item_view);
    }

    private static PhonicsItemView bind(GridView grid) {
        // Asks the adapter for a fresh view, so the returned cell reflects the adapter's current
        // data even before the grid relays out.
        return (PhonicsItemView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.phonics_item_view);
    }

    @Test
    public void downloadsAnItemWithProgressThenOpensItsWords() throws Exception {
        PhonicsMenuActivity activity = Robolectric.buildActivity(PhonicsMenuActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.phonics_gv_menu);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(PhonicsItemView.STATE_DOWNLOAD, cell(grid, 0).getState());
        TextView download = cell(grid, 0).findViewById(R.id.phonics_iv_download);
        assertTrue(download.isShown());
        assertEquals("下载", download.getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The main looper's tasks run one by one, and the first cell is bound after each.
        List<String> shown = new ArrayList<>();
        // A 10 s real-time limit, because the download runs on a real background thread.
        long end = System.currentTimeMillis() + 10000;
        PhonicsItemView bound = bind(grid);
        while (bound.getState() != PhonicsItemView.STATE_DONE && System.currentTimeMillis() < end) {
            // Until it is done, every bound cell must be in the downloading state.
            assertEquals(PhonicsItemView.STATE_DOWNLOADING, bound.getState());
            shown.add(((TextView) bound.findViewById(R.id.phonics_tv_progress)).getText().toString());
            // When the looper is idle the download thread has not posted yet, so the loop sleeps
            // briefly instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            bound = bind(grid);
        }
        assertEquals(PhonicsItemView.STATE_DONE, bound.getState());
        // The first label seen is "0%" and the last before done is "100%".
        assertEquals("0%", shown.get(0));
        assertEquals("100%", shown.get(shown.size() - 1));
        // The laid-out child catches up once the grid relays out; the second cell stays untouched.
        waitFor(() -> cell(grid, 0).getState() == PhonicsItemView.STATE_DONE);
        assertEquals(PhonicsItemView.STATE_DOWNLOAD, cell(grid, 1).getState());

        // A tap on a downloaded item opens its words instead of downloading it again.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhonicsWordActivity.class.getName(), next.getComponent().getClassName());
        // The MenuItem travels as the serializable "extra_data" extra.
        assertEquals(1, ((MenuItem) next.getSerializableExtra("extra_data")).id);
    }

    @Test
    public void failedDownloadSaysSoAndOffersTheDownloadAgain() {
        server.on("/app", "phonics_menu", c -> {
            Map<String, Object> item = new HashMap<>();
            item.put("id", 9);
            item.put("name", "Broken");
            // Points at a file the server does not have, so the download fails.
            item.put("dataUrl", c.fileUrl("phonics_missing.txt"));
            return Collections.singletonMap("items", Collections.singletonList(item));
        });
        try {
            PhonicsMenuActivity activity = Robolectric.buildActivity(PhonicsMenuActivity.class).setup().get();
            final GridView grid = activity.findViewById(R.id.phonics_gv_menu);
            // Waits for both the adapter and the laid-out grid to hold the single item.
            waitFor(() -> grid.getChildCount() == 1 && grid.getAdapter().getCount() == 1);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> cell(grid, 0).getState() == PhonicsItemView.STATE_DOWNLOAD);
        } finally {
            // Re-registers the default phonics handlers so later tests see the normal menu.
            PhonicsActions.register(server);
        }
    }
}
