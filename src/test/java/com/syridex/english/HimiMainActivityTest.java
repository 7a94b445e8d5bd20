/*
 * Drives the home activity under Robolectric for a newly signed-in user and checks the daily
 * check-in and its reward button, the first-run guide, the island titles, the music and the star
 * and diamond counters. Each test signs a fresh user in through the inherited helpers. home() then
 * builds and sets up the activity and keeps its controller in a field, so lifecycle tests can
 * pause and resume it. Results that arrive asynchronously are polled with waitFor on Callables
 * such as shown(). settle gives pending work a fixed time before the tests assert that something
 * did not happen.
 */
package com.syridex.english;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.base.cache.CacheManager;
import com.syridex.base.http.HttpRequest;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.GuideActivity;
import com.syridex.core.media.MusicManager;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.resource.IslandIconMapper;
import com.syridex.net.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HimiMainActivityTest extends EnglishTest {

    /**
     * Formatted once at class load as yyyyMMdd, the same form the app stores under "checkin_date".
     * A run that crosses midnight compares against the previous day's string.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /**
     * Controller of the most recent activity built by home(); the music test pauses and resumes
     * through it.
     */
    private ActivityController<HimiMainActivity> home;

    private HimiMainActivity home() {
        home = Robolectric.buildActivity(HimiMainActivity.class).setup();
        return home.get();
    }

    /**
     * Condition for waitFor that turns true once the view's visibility matches the wanted state.
     * Any value other than VISIBLE, whether INVISIBLE or GONE, counts as hidden.
     */
    private static Callable<Boolean> shown(final View v, final boolean visible) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (v.getVisibility() == View.VISIBLE) == visible;
            }
        };
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(HimiMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchOfTheDayShowsProfileChecksInAndShowsTheReward() {
        final User u = newUser();
        signIn(u);
        final HimiMainActivity a = home();
        // A new user's profile carries 9 stars and 4 diamonds, which the header shows as plain
        // numbers.
        assertEquals("9", text(a, R.id.tv_gold));
        assertEquals("4", text(a, R.id.tv_diamond));
        assertNotNull(((SimpleDraweeView) a.findViewById(R.id.iv_head)).getController());

        // The check-in answer arrives asynchronously, so the test waits for the reward button
        // before checking that the bonus image has replaced the plain one.
        waitFor(shown(a.findViewById(R.id.btn_get), true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_himi_bonus).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_himi).getVisibility());
        // The server's per-user check-in count must be exactly one, so the first launch sends a
        // single request.
        assertEquals(1, u.checkin[0]);
        assertEquals(TODAY, PrefsManager.getInstance().getString("checkin_date", ""));
        assertTrue(PrefsManager.getInstance().getBoolean("checkin_rewards_state", false));
        // The keep button's progress text is filled by a separate request, so it gets its own
        // wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.btn_keep).equals("Keep: All islands 0/2");
            }
        });
    }

    @Test
    public void laterLaunchTheSameDayRestoresTheRewardWithoutCheckingIn() {
        User u = newUser();
        signIn(u);
        // Presetting today's date and the reward flag lets home restore the button from prefs. The
        // 300 ms settle gives any request time to land, and a count still at 0 shows none was
        // sent.
        PrefsManager.getInstance().putString("checkin_date", TODAY);
        PrefsManager.getInstance().putBoolean("checkin_rewards_state", true);
        HimiMainActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_get).getVisibility());
        settle(300);
        assertEquals(0, u.checkin[0]);
    }

    /** Yesterday's cached check-in answer (a reward) must not show a button today's answer denies. */
    @Test
    public void checkInFollowsTodaysAnswerNotYesterdaysCache() {
        User u = newUser();
        u.checkin[0] = 2;
        signIn(u);
        // The old date forces a check-in today. The cache entry sits under the same key
        // HttpRequest builds for the check-in POST, so a cached answer that grants a reward is
        // there to be misread.
        PrefsManager.getInstance().putString("checkin_date", "20000101");
        String key = HttpRequest.create("POST", ApiConfig.himiUrl).addParams("action", "checkin").getUrl();
        CacheManager.getInstance().put(key,
                "{\"code\":0,\"hash\":\"h\",\"detail\":\"{\\\"checkin_reward_state\\\":true}\"}");
        HimiMainActivity a = home();
        // The date turning to today marks that the fresh answer was handled; only after that do
        // the hidden button and the false flag prove anything.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TODAY.equals(PrefsManager.getInstance().getString("checkin_date", ""));
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.btn_get).getVisibility());
        assertFalse(PrefsManager.getInstance().getBoolean("checkin_rewards_state", true));
    }

    @Test
    public void rewardButtonOpensDailyRewardsAndHidesAfterTheLastClaim() {
        signIn(newUser());
        HimiMainActivity a = home();
        View button = a.findViewById(R.id.btn_get);
        waitFor(shown(button, true));
        button.performClick();
        // The reward screen is built from the intent home started, so it receives whatever extras
        // home passed.
        final DailyRewardsActivity rewards = Robolectric.buildActivity(DailyRewardsActivity.class,
                nextStarted(a)).setup().get();
        final View day1 = rewards.findViewById(com.syridex.core.R.id.drv_day1);
        // The day cells fill asynchronously; tapping before the first one reads DAY1 would hit an
        // empty cell.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "DAY1".equals(((TextView) ((ViewGroup) day1).getChildAt(0)).getText().toString());
            }
        });
        // Claiming day 1 must hide home's button, bring back the plain image and clear the stored
        // flag.
        day1.performClick();
        waitFor(shown(button, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_himi).getVisibility());
        assertFalse(PrefsManager.getInstance().getBoolean("checkin_rewards_state", true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileWithoutBirthYearOpensTheGuideOnce() throws Exception {
        User u = newUser();
        // A birth year of 0 leaves the profile incomplete, which is what sends home to the guide.
        u.birth_year = 0;
        signIn(u);
        // Home is built only after CoreApplication.config is set, so its guide check runs with the
        // config in place.
        waitFor(() -> CoreApplication.config != null);
        Intent intent = nextStarted(home());
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // pageViews is private in GuideActivity and is read by reflection; the unchecked cast on
        // it is what the suppression covers.
        Field f = GuideActivity.class.getDeclaredField("pageViews");
        f.setAccessible(true);
        List<View> pages = (List<View>) f.get(guide);
        int next = com.syridex.core.R.id.btn_next;
        // Walks the four guide pages in order: next on pages 0 and 1, pick the avatar at position
        // 0 on page 2 and press next, then next on page 3 finishes the guide.
        pages.get(0).findViewById(next).performClick();
        pages.get(1).findViewById(next).performClick();
        ((GridView) pages.get(2).findViewById(com.syridex.core.R.id.grid_avatar)).performItemClick(null, 0, 0);
        pages.get(2).findViewById(next).performClick();
        pages.get(3).findViewById(next).performClick();
        waitFor(guide::isFinishing);
        // A second home after the guide has finished must start no screen, even after 300 ms.
        HimiMainActivity again = home();
        settle(300);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * The landscape 640x360 mdpi qualifier fixes the screen size against which seen() checks that
     * each view fits whole.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void islandsAndRewardButtonShowTheirWords() {
        signIn(newUser());
        HimiMainActivity a = home();
        waitFor(shown(a.findViewById(R.id.btn_get), true));
        assertEquals("Get", text(a, R.id.btn_get));
        assertTrue(seen(a.findViewById(R.id.btn_get)));
        Set<String> names = new HashSet<>();
        // Islands are found by consecutive integer tags, and child 1 of each is its title. A set
        // makes the count of 8 fail on duplicate titles as well as missing ones.
        for (int id = IslandIconMapper.ISLAND_CARTOON; id <= IslandIconMapper.ISLAND_SONGS; id++) {
            TextView title = (TextView) ((ViewGroup) a.findViewById(R.id.main_land).findViewWithTag(id)).getChildAt(1);
            assertTrue(seen(title));
            names.add(title.getText().toString());
        }
        assertEquals(8, names.size());
    }

    /**
     * True only when the view and its ancestors are shown and its visible rectangle equals its
     * full size. For example, a 100x40 button cut to 60x40 at the screen edge gives false.
     */
    private static boolean seen(View v) {
        Rect r = new Rect();
        return v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
    }

    @Test
    public void musicFollowsResumeAndPauseAndCountersFollowEvents() {
        signIn(newUser());
        HimiMainActivity a = home();
        // Music plays while home is resumed and stops on pause. With "music_on" false, resuming
        // leaves it stopped.
        assertTrue(MusicManager.getInstance().isPlaying());
        home.pause();
        assertFalse(MusicManager.getInstance().isPlaying());
        PrefsManager.getInstance().putBoolean("music_on", false);
        home.resume();
        assertFalse(MusicManager.getInstance().isPlaying());

        // The events carry no numbers, so the new values are set on selfInfo first. The texts are
        // checked right after posting, so the test relies on the bus delivering before post
        // returns.
        CoreApplication.selfInfo.setStars(130);
        CoreApplication.selfInfo.setDiamonds(60);
        RxBus.getInstance().post(new StarsChangedEvent());
        RxBus.getInstance().post(new DiamondsChangedEvent());
        assertEquals("130", text(a, R.id.tv_gold));
        assertEquals("60", text(a, R.id.tv_diamond));
    }
}
