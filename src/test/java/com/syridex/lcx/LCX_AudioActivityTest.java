/*
 * Drives the episode audio screen under Robolectric against a real AudioService, whose binder is
 * registered so the activity's bindService call connects to that same instance. Because of this,
 * the tests can read playback state straight from the binder while clicking the screen's controls.
 * The first test covers the episode list, next, play/pause, previous and list clicks. It then
 * checks that a fresh activity comes back on the episode picked last, using the "audio_index"
 * preference. The second test launches with "id" and "task_id" extras, lets an episode finish, and
 * expects the task id on the bus.
 */
package com.syridex.lcx;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.R;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.core.audio.AudioService;
import com.syridex.core.audio.PlaylistBinder;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LCX_AudioActivityTest extends AppTest {

    private PlaylistBinder binder;

    @Before
    public void bindAudioService() {
        AudioService service = Robolectric.setupService(AudioService.class);
        // The returned binder is kept in a field so each test can poll its state after UI actions.
        binder = (PlaylistBinder) service.onBind(null);
        // Without this registration Robolectric would not deliver any binder to the activity's
        // service connection, and playback would never start.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), binder);
    }

    private static String text(LCX_AudioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForEpisode(final LCX_AudioActivity activity, final String name) {
        waitFor(() -> name.equals(text(activity, R.id.lcx_tv_name)));
    }

    @Test
    public void playsEpisodesWithControlsAndRemembersTheLastOne() {
        // Resets the remembered index so the screen opens on the first of the five episodes.
        PrefsManager.getInstance().putInt("audio_index", 0);
        final LCX_AudioActivity activity = Robolectric.buildActivity(LCX_AudioActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lcx_lv_episodes);
        waitForEpisode(activity, "Who will help me?");
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Who will help me?", list.getAdapter().getItem(0));
        // Playback starts after the title is shown, so the test waits for it separately.
        waitFor(() -> binder.getState() == AudioPlayer.STATE_PLAYING);

        activity.findViewById(R.id.lcx_btn_next).performClick();
        waitForEpisode(activity, "The wheat grows");
        waitFor(() -> binder.getState() == AudioPlayer.STATE_PLAYING);
        Button play = activity.findViewById(R.id.lcx_btn_play);
        play.performClick();
        // Pausing and resuming take effect synchronously on click, so the state and the button
        // label are asserted with no wait.
        assertEquals(AudioPlayer.STATE_PAUSED, binder.getState());
        assertEquals("播放", play.getText().toString());
        play.performClick();
        assertEquals(AudioPlayer.STATE_PLAYING, binder.getState());
        assertEquals("暂停", play.getText().toString());

        activity.findViewById(R.id.lcx_btn_prev).performClick();
        waitForEpisode(activity, "Who will help me?");
        // On the first episode the previous button is disabled.
        assertTrue(!activity.findViewById(R.id.lcx_btn_prev).isEnabled());
        // Position 3 with id 3 stands for tapping the fourth row, "The straw house".
        list.performItemClick(null, 3, 3);
        waitForEpisode(activity, "The straw house");
        activity.finish();

        // A new instance must read back index 3, show that episode and mark row 3 as checked in
        // the list.
        LCX_AudioActivity again = Robolectric.buildActivity(LCX_AudioActivity.class).setup().get();
        waitForEpisode(again, "The straw house");
        assertEquals(3, ((ListView) again.findViewById(R.id.lcx_lv_episodes)).getCheckedItemPosition());
    }

    @Test
    public void taskPlaysItsStoryAndPostsTheTaskOnceAnEpisodeWasHeard() {
        // This preset value is checked again at the end: after the task run the preference still
        // reads 1.
        PrefsManager.getInstance().putInt("audio_index", 1);
        final List<Integer> posted = new ArrayList<>();
        // Every CodeEvent's code is collected so the test can see which task id was posted.
        Disposable subscription = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(e -> posted.add(e.code));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCX_AudioActivity.class)
                .putExtra("id", 2).putExtra("task_id", 9);
        LCX_AudioActivity activity = Robolectric.buildActivity(LCX_AudioActivity.class, intent).setup().get();
        waitForEpisode(activity, "The straw house");
        // With these extras the list holds only 2 episodes, not the 5 of the plain launch.
        assertEquals(2, ((ListView) activity.findViewById(R.id.lcx_lv_episodes)).getAdapter().getCount());
        waitFor(() -> binder.getState() == AudioPlayer.STATE_PLAYING);

        // Moves the main looper's clock 1.1 s ahead so the playing episode can end and the next
        // one, "The brick house", starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForEpisode(activity, "The brick house");
        activity.finish();
        assertEquals(9, (int) posted.get(0));
        assertEquals(1, PrefsManager.getInstance().getInt("audio_index", 0));
        // Disposing stops this list from collecting events posted by later tests.
        subscription.dispose();
    }
}
