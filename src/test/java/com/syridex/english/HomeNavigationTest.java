/*
 * Checks where each tappable part of the home screen leads, for a newly signed-in user, with one
 * home activity built before each test. tap() clicks a view, reads the class name of the started
 * screen through the inherited started() helper, then pauses and resumes home. That leaves every
 * visit starting from a resumed screen. The island test also reads the analytics events logged
 * under the MobclickAgent tag, to check their names and order.
 */
package com.syridex.english;

import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.GameActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.RewardsActivity;
import com.syridex.core.activity.SettingsActivity;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.resource.IslandIconMapper;
import com.syridex.keep.activity.KeepMainActivity;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeNavigationTest extends EnglishTest {

    private ActivityController<HimiMainActivity> controller;
    private HimiMainActivity home;

    @Before
    public void openHome() {
        signIn(newUser());
        controller = Robolectric.buildActivity(HimiMainActivity.class).setup();
        home = controller.get();
    }

    /** Taps the view and returns the screen it opened, then comes back home (one start per visit). */
    private String tap(View view) {
        view.performClick();
        String screen = started(home);
        // The pause and resume copy a return from the opened screen, so the next tap acts on a
        // resumed home.
        controller.pause().resume();
        return screen;
    }

    private String tap(int id) {
        return tap(home.findViewById(id));
    }

    @Test
    public void eachIslandLogsItsEventAndOpensItsScreen() {
        // Both arrays are indexed by island id minus one, so they only line up if ISLAND_CARTOON
        // is 1 and the entries follow the id order.
        Class<?>[] screens = {AnimeMenuActivity.class, PhonicsMenuActivity.class, DSN_BookShelfActivity.class,
                LCX_AudioActivity.class, GameActivity.class, JZ_BookShelfActivity.class,
                WordCard_BookListActivity.class, SongMenuActivity.class};
        String[] events = {"island_cartoon", "island_phonics_time", "island_disneyland", "island_storyword",
                "island_games", "island_guided_reading", "island_words", "island_songs"};
        for (int id = IslandIconMapper.ISLAND_CARTOON; id <= IslandIconMapper.ISLAND_SONGS; id++) {
            assertEquals(screens[id - 1].getName(), tap(home.findViewById(R.id.main_land).findViewWithTag(id)));
        }
        List<String> logged = new ArrayList<>();
        // Event lines begin with "event " (6 characters), which is stripped. Comparing the whole
        // list checks the order and that no extra event was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event ")) {
                logged.add(item.msg.substring(6));
            }
        }
        assertEquals(Arrays.asList(events), logged);
    }

    @Test
    public void headerOpensSettingsWhenSignedInAndLoginOtherwise() {
        // The header reads the "signin" pref at tap time, so flipping it between taps changes the
        // target without rebuilding home.
        PrefsManager.getInstance().putBoolean("signin", true);
        assertEquals(SettingsActivity.class.getName(), tap(R.id.rl_head));
        PrefsManager.getInstance().putBoolean("signin", false);
        assertEquals(LoginActivity.class.getName(), tap(R.id.rl_head));
    }

    @Test
    public void buttonsOpenShopRewardsAndKeep() {
        assertEquals(ProductsActivity.class.getName(), tap(R.id.rl_diamond));
        assertEquals(DailyRewardsActivity.class.getName(), tap(R.id.btn_get));
        assertEquals(DailyRewardsActivity.class.getName(), tap(R.id.iv_himi_bonus));
        assertEquals(RewardsActivity.class.getName(), tap(R.id.btn_my_reward));
        assertEquals(KeepMainActivity.class.getName(), tap(R.id.btn_keep));
        // The star counter is tappable but must start no screen.
        home.findViewById(R.id.rl_gold).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
