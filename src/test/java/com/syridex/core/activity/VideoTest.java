/*
 * Robolectric tests of the video screens: an Aliyun player, a Vitamio VideoView player, a
 * SurfaceView-based player and a web page player. Screens are launched with the intent from
 * video(). When done, each screen finishes and starts CommonKeepResultActivity with the same task
 * id, which assertTaskResult checks. Player callbacks are invoked by hand through shadows or
 * public listener methods, so the tests decide when preparation, buffering and completion happen.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.syridex.core.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends CoreTest {

    /**
     * Fixed media id 5, type 3 and title, plus the task id the result screen must receive.
     */
    private static Intent video(int taskId) {
        return new Intent().putExtra("extra_id", 5).putExtra("extra_type", 3)
                .putExtra("extra_name", "Song five").putExtra("task_id", taskId);
    }

    /**
     * Takes the next started intent, so a screen must have been started. It then checks that the
     * intent targets the result screen and carries the expected task id, with 0 if that extra is
     * absent.
     */
    private static void assertTaskResult(android.app.Activity a, int taskId) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonKeepResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(taskId, next.getIntExtra("task_id", 0));
    }

    @Test
    public void aliyunPlayerPlaysPausesSeeksAndOpensTheTaskResult() throws Exception {
        AliyunVideoActivity a = start(AliyunVideoActivity.class, video(9));
        final View total = a.findViewById(R.id.totalDuration);
        // The total-duration label reading 00:01 shows the player has prepared the media.
        waitFor(() -> "00:01".equals(text(total)));
        // The player field is private, so it is read by reflection to check its playing state.
        Field f = AliyunVideoActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        AliyunVodPlayer player = (AliyunVodPlayer) f.get(a);
        assertTrue(player.isPlaying());
        assertEquals("Song five", text(a.findViewById(R.id.tv_title)));

        ImageView action = a.findViewById(R.id.action);
        action.performClick();
        assertFalse(player.isPlaying());
        // After pausing, the action button must show the play drawable.
        assertEquals(R.drawable.ic_play, shadowOf(action.getDrawable()).getCreatedFromResId());
        action.performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = a.findViewById(R.id.progress);
        // Simulates a user drag to 600 through the seek bar listener; once the main looper runs,
        // the player position must be at least 600.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 600, true);
        ShadowLooper.idleMainLooper();
        assertTrue(player.getCurrentPosition() >= 600);

        // Tapping the surface hides the options overlay; running the looper two seconds ahead must
        // then close the screen and open the task result.
        click(a, R.id.surfaceView);
        assertEquals(View.GONE, a.findViewById(R.id.options_layout).getVisibility());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        assertTaskResult(a, 9);
    }

    @Test
    public void vitamioPlayerLoadsUrlBuffersAndOpensTheTaskResult() {
        HimiVideoActivity_1 a = start(HimiVideoActivity_1.class, video(4));
        final VideoView v = a.findViewById(R.id.buffer);
        waitFor(() -> shadowOf(v).getVideoURIString() != null);
        // The URL comes from the type and id extras: type 3 and id 5 give video_3_5.mp3 on the
        // server.
        assertEquals(server.fileUrl("video_3_5.mp3"), shadowOf(v).getVideoURIString());
        shadowOf(v).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue(v.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());

        // Buffering start must pause playback and show the progress bar, and buffering end must
        // resume and hide it; the rate info writes the rate, then "kb/s" and two spaces.
        a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertFalse(v.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.probar).getVisibility());
        a.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 120);
        assertEquals("120kb/s  ", text(a.findViewById(R.id.download_rate)));
        a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(v.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.probar).getVisibility());

        // Completion must finish the screen and start the task result with id 4.
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
        assertTaskResult(a, 4);
    }

    @Test
    public void himiPlayerIsBuiltAgainWhenItsSurfaceOutlivesAPause() throws Exception {
        ActivityController<HimiVideoActivity> c = Robolectric.buildActivity(HimiVideoActivity.class).setup();
        SurfaceView surface = c.get().findViewById(R.id.surface);
        // Each registered callback is told the surface was created, as a real surface would report
        // on first layout.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        c.pause().resume(); // e.g. under a dialog: the surface stays
        // With the surface kept across pause and resume, no new surfaceCreated arrives, so the
        // private player field must already hold a player again.
        Field f = HimiVideoActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        assertNotNull(f.get(c.get()));
    }

    @Test
    public void vitamioPlayerWithoutIdClosesAtOnce() {
        // Without extra_id the screen must finish during start.
        HimiVideoActivity_1 a = start(HimiVideoActivity_1.class, new Intent().putExtra("extra_type", 3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPlayerShowsItsUrlAndOpensTheTaskResult() {
        String url = server.fileUrl("page.html");
        WebActivity a = start(WebActivity.class, video(6).putExtra("url", url));
        // The web view must have loaded exactly the url extra; back then finishes the screen and
        // opens the task result with id 6.
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
        assertTaskResult(a, 6);
    }
}
