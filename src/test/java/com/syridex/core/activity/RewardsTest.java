/*
 * Robolectric tests of the reward screens: daily check-in rewards, the version-update dialog, the
 * game and task-result screens, the diamond shop and the list of a user's rewards. Tests seed
 * server state through RewardActions while holding the store's lock. They then start activities
 * and poll until the views show the server's answers. Several tests subscribe to RxBus events
 * before acting and dispose afterwards, counting what was posted in between.
 */
package com.syridex.core.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.base.BaseApplication;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CodeEvent;
import com.syridex.bus.event.RewardResetEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.ui.DailyRewardView;
import com.syridex.core.view.SnowflakeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubserver.RewardActions;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RewardsTest extends CoreTest {

    /**
     * Reads a day tile's status label, its third child, which tests compare with the literal
     * status strings the tile shows.
     */
    private static String state(DailyRewardView v) {
        return ((TextView) v.getChildAt(2)).getText().toString();
    }

    @Test
    public void dailyRewardsClaimCountsDownToTheReset() {
        User u = signedInUser();
        // The store is locked while seeding because the server thread may read it at the same
        // time.
        synchronized (server.store) {
            RewardActions.seed(server, u); // day 1 claimed, days 2 and 3 waiting
        }
        // The flag starts true so the test can see it cleared once the last waiting reward is
        // claimed.
        PrefsManager.getInstance().putBoolean("checkin_rewards_state", true);
        final List<Object> resets = new ArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(RewardResetEvent.class).subscribe(resets::add);
        // A first visit is opened, reaches the claimable state and is closed, to check that a
        // second visit still reaches that state.
        ActivityController<DailyRewardsActivity> closed = Robolectric.buildActivity(DailyRewardsActivity.class).setup();
        waitFor(() -> "领取".equals(state((DailyRewardView) closed.get().findViewById(R.id.drv_day2))));
        click(closed.get(), R.id.btn_close); // a visit before, closed
        // The first instance is fully torn down before the second visit starts.
        closed.pause().stop().destroy();
        DailyRewardsActivity a = start(DailyRewardsActivity.class);
        final DailyRewardView day2 = a.findViewById(R.id.drv_day2);
        final DailyRewardView day3 = a.findViewById(R.id.drv_day3);
        waitFor(() -> "领取".equals(state(day2)));
        assertEquals("已领取", state((DailyRewardView) a.findViewById(R.id.drv_day1)));
        assertEquals("未签到", state((DailyRewardView) a.findViewById(R.id.drv_day7)));

        click(a, R.id.drv_day2);
        waitFor(() -> "已领取".equals(state(day2)));
        // After day 2, server and client agree on 20 stars. There is no reset event yet, and the
        // flag stays set, because day 3 is still waiting.
        assertEquals(u.stars, CoreApplication.selfInfo.getStars());
        assertEquals(20, u.stars);
        assertTrue(resets.isEmpty());
        assertTrue(PrefsManager.getInstance().getBoolean("checkin_rewards_state", false));
        click(a, R.id.drv_day7); // not checked in: nothing to claim
        // Claiming day 3, the last waiting reward, must post a reset event and clear the flag; the
        // server then holds 50 stars and 5 diamonds.
        click(a, R.id.drv_day3);
        waitFor(() -> !resets.isEmpty());
        d.dispose();
        // Exactly one reset event, so the tap on day 7 posted none.
        assertEquals(1, resets.size());
        assertEquals("已领取", state(day3));
        assertEquals(50, u.stars);
        assertEquals(5, u.diamonds);
        assertFalse(PrefsManager.getInstance().getBoolean("checkin_rewards_state", true));
        click(a, R.id.btn_close);
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        // At version code 20 the update dialog must show. At 21 has_new_version is false and no
        // new dialog is made, so the latest dialog is still the first one.
        BaseApplication.versionCode = 20;
        start(VersionCheckActivity.class);
        waitFor(() -> CoreApplication.versionInfo != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        BaseApplication.versionCode = 21;
        start(VersionCheckActivity.class);
        waitFor(() -> CoreApplication.versionInfo != null);
        assertFalse(CoreApplication.versionInfo.has_new_version);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gameOpensAndClosesAndTaskResultPostsItsTask() {
        GameActivity game = start(GameActivity.class);
        // Window focus is delivered by hand before checking that the snowflake view is running.
        game.onWindowFocusChanged(true);
        assertTrue(((SnowflakeView) game.findViewById(R.id.snowflakeview)).isRunning());
        click(game, R.id.btn_close);
        assertTrue(game.isFinishing());

        final List<CodeEvent> codes = new ArrayList<>();
        // Collects CodeEvents while the result screen's menu is tapped; exactly one is expected,
        // carrying the task id 42 passed in the intent.
        Disposable d = RxBus.getInstance().toObservable(CodeEvent.class).subscribe(codes::add);
        CommonKeepResultActivity result = start(CommonKeepResultActivity.class,
                new Intent().putExtra("task_id", 42));
        click(result, R.id.iv_menu);
        d.dispose();
        assertTrue(result.isFinishing());
        assertEquals(1, codes.size());
        assertEquals(42, codes.get(0).code);
    }

    @Test
    public void shopListsProductsAndStaysUnpaid() {
        User u = signedInUser();
        // Both sides are set to 7 diamonds so that after the unpaid attempt the server, selfInfo
        // and the label can all be checked as unchanged.
        u.diamonds = 7;
        CoreApplication.selfInfo.setDiamonds(7);
        ProductsActivity a = start(ProductsActivity.class);
        final ListView list = a.findViewById(R.id.lv_products);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the first product ends with the unpaid toast, and no diamonds may be added
        // anywhere.
        waitForToast("支付未完成");
        assertEquals(7, u.diamonds);
        assertEquals(7, CoreApplication.selfInfo.getDiamonds());
        assertEquals("7", text(a.findViewById(R.id.tv_diamonds)));
    }

    @Test
    public void myRewardsListsTheUsersGoods() {
        User u = signedInUser();
        {
            RewardsActivity a = start(RewardsActivity.class);
            final ListView list = a.findViewById(R.id.lv_rewards);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        }
        synchronized (server.store) {
            RewardActions.seed(server, u);
        }
        RewardsActivity a = start(RewardsActivity.class);
        final ListView list = a.findViewById(R.id.lv_rewards);
        waitFor(() -> list.getAdapter() != null);
        // Seeding gives the user two goods; the first row is built straight from the adapter to
        // check its image and name.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_reward_image));
        assertEquals("恐龙玩偶", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_reward_name)));
    }
}
