/*
 * Exercises the keep plan screens against per-account plan states on the test server: plan list,
 * plan detail, step map, task routing, time purchases, and the result and recommendation screens.
 * Each test gets a new account with 120 stars and 50 diamonds, mirrored in
 * CoreApplication.selfInfo so client checks and server balances start equal. start() builds
 * screens with a KeepMenu and its plan id, and next() waits for the intent an activity starts.
 * buttons(), image() and stepMenu() read the map's state. clickTask() taps a task row only once it
 * is wholly on screen.
 */
package com.syridex.keep.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crazylonely.reader.DisneyEpubDisplayActivity;
import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxUtils;
import com.syridex.core.CoreApplication;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.bean.Selfinfo;
import com.syridex.keep.R;
import com.syridex.keep.adapter.MenuAdapter;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.event.step.StepEvent;
import com.syridex.keep.ui.StepButton;
import com.syridex.keep.ui.StepMenuView;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.test.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class KeepPlansTest extends AppTest {
    /**
     * Static so the number keeps rising across tests in one run; the first account's phone is
     * "1390000" + 1000 = "13900001000".
     */
    private static int phone = 1000;
    private User user;

    /** A fresh account (its own plan states) signed in, with its profile in CoreApplication. */
    @Before
    public void signIn() {
        user = server.store.addUser("1390000" + (phone++), "x");
        user.stars = 120;
        user.diamonds = 50;
        // The session is registered on the server under "s" plus the user id, and the same cookie
        // is saved, so requests act as this user without a login.
        server.store.sessions.put("s" + user.user_id, user);
        SessionManager.saveCookie("session=s" + user.user_id);
        // A new Selfinfo per test keeps balances changed by earlier tests from carrying over.
        CoreApplication.selfInfo = new Selfinfo();
        CoreApplication.selfInfo.stars = 120;
        CoreApplication.selfInfo.diamonds = 50;
    }

    /**
     * The tests pass status 0 to the detail screen, 1 to the map, and 2 and 3 to the result
     * screen.
     */
    private static KeepMenu menu(int id, int status) {
        KeepMenu m = new KeepMenu();
        m.setId(id);
        m.setName("Plan " + id);
        m.setStatus(status);
        return m;
    }

    private static <T extends Activity> T start(Class<T> cls, KeepMenu m) {
        // "extra_data" is always put, even when null. "plan_id" is added only for a menu, so the
        // plan list is built without one.
        Intent i = new Intent().putExtra("extra_data", m);
        if (m != null) {
            i.putExtra("plan_id", m.getId());
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The next screen the activity starts (waiting for it), then lets it start another. */
    private static Intent next(final BaseActivity a) {
        // A one-slot array lets the anonymous Callable hand the found intent back out.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shadowOf(a).getNextStartedActivity();
                return found[0] != null;
            }
        });
        a.allowStartActivity();
        return found[0];
    }

    /**
     * Collects only the StepButton children of the map, in child order, so index 0 is the first
     * step.
     */
    private static List<StepButton> buttons(KeepActivity a) {
        List<StepButton> list = new ArrayList<>();
        android.view.ViewGroup map = a.findViewById(R.id.rl_bg);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof StepButton) {
                list.add((StepButton) map.getChildAt(i));
            }
        }
        return list;
    }

    /**
     * Returns the resource id the button's drawable was created from, for comparison with
     * R.drawable ids.
     */
    private static int image(StepButton b) {
        ImageView iv = b.findViewById(R.id.iv_keep_button);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /**
     * Waiting for exactly the given number of buttons ensures the plan's steps have loaded before
     * any tap.
     */
    private static KeepActivity openMap(final int planId, final int steps) {
        final KeepActivity a = start(KeepActivity.class, menu(planId, 1));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buttons(a).size() == steps;
            }
        });
        return a;
    }

    private static StepMenuView stepMenu(KeepActivity a) {
        return (StepMenuView) a.findViewById(R.id.rl_bg).findViewWithTag("step");
    }

    /** Taps the task's row as laid out, whole on screen, first dragging the map so far that it shows. */
    private static void clickTask(KeepActivity a, int position) {
        // Idling first lets the RecyclerView lay out its rows; otherwise
        // findViewHolderForAdapterPosition can return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = stepMenu(a).findViewById(R.id.keep_rv_step_tasks);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View map = (View) a.findViewById(R.id.rl_bg).getParent();
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Scrolls by how far the row's right edge passes the map's. A row at x 600 with width 120
        // on a 640-wide map scrolls by 80, while a row already inside gives 0 and never scrolls
        // left.
        map.scrollBy(Math.max(0, at[0] + row.getWidth() - map.getWidth()), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(row.getGlobalVisibleRect(shown));
        // Compared as "WxH" strings so a failure shows both sizes.
        assertEquals(row.getWidth() + "x" + row.getHeight(), shown.width() + "x" + shown.height());
        TextView todo = row.findViewById(R.id.keep_tv_task_state);
        // The state text must be at least one line high, so it is not squashed out of view.
        assertTrue(todo.getHeight() >= todo.getLineHeight());
        row.performClick();
    }

    @Test
    public void planListRoutesRowsByStatus() {
        final KeepMainActivity a = start(KeepMainActivity.class, null);
        final ListView list = a.findViewById(R.id.keep_lv_menu_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 9; // header + 8 plans
            }
        });
        // The header makes the list wrap the adapter. Adapter position 2 is plan 3, which sits at
        // list position 3.
        MenuAdapter adapter = (MenuAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View running = adapter.getView(2, null, list);
        assertEquals("进\n行\n中", ((TextView) running.findViewById(R.id.keep_tv_state)).getText().toString());
        assertEquals("0/2", ((TextView) running.findViewById(R.id.keep_tv_progress_num)).getText().toString());

        // List positions count the header, so position n is plan n.
        list.performItemClick(null, 1, 0); // plan 1, unclaimed
        assertEquals(KeepDetailActivity.class.getName(), next(a).getComponent().getClassName());
        list.performItemClick(null, 3, 0); // plan 3, running
        Intent map = next(a);
        assertEquals(KeepActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("plan_id", 0));
        list.performItemClick(null, 4, 0); // plan 4, done
        assertEquals(KeepResultActivity.class.getName(), next(a).getComponent().getClassName());
        // Plan 5 expired: the first tap opens the result screen and the second opens the detail
        // screen.
        list.performItemClick(null, 5, 0); // plan 5, expired: the result once, then the detail
        assertEquals(KeepResultActivity.class.getName(), next(a).getComponent().getClassName());
        list.performItemClick(null, 5, 0);
        assertEquals(KeepDetailActivity.class.getName(), next(a).getComponent().getClassName());
    }

    private KeepDetailActivity openDetail(int planId, final String cost) {
        final KeepDetailActivity a = start(KeepDetailActivity.class, menu(planId, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cost.equals(((TextView) a.findViewById(R.id.keep_tv_jewles_requre)).getText().toString());
            }
        });
        return a;
    }

    @Test
    public void detailChecksCostsThenClaimsChoosesSceneAndOpensMap() {
        // Plan 6 costs 100 diamonds against the account's 50, so claiming opens the shop instead.
        KeepDetailActivity rich = openDetail(6, "100");
        assertEquals("20", ((TextView) rich.findViewById(R.id.keep_tv_jewles)).getText().toString());
        rich.findViewById(R.id.keep_rl_claim).performClick();
        assertEquals(ProductsActivity.class.getName(), next(rich).getComponent().getClassName());

        KeepDetailActivity stars = openDetail(2, "500");
        // Plan 2 costs 500, more than the account holds, so a toast appears and no screen opens.
        stars.findViewById(R.id.keep_rl_claim).performClick();
        assertEquals("金币不足，快去完成任务赚取金币吧~", ShadowToast.getTextOfLatestToast());

        final KeepDetailActivity a = openDetail(1, "10");
        // The share is waited on before the claim so the two requests do not overlap.
        a.findViewById(R.id.keep_iv_share).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享成功!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        a.findViewById(R.id.keep_rl_claim).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Claiming plan 1 takes its cost of 10 diamonds: 50 - 10 = 40, on both the client profile
        // and the server account.
        assertEquals(40, CoreApplication.selfInfo.getDiamonds());
        assertEquals(40, user.diamonds);
        Dialog scenes = ShadowDialog.getLatestDialog();
        scenes.findViewById(R.id.keep_rb_sence_2).performClick();
        scenes.findViewById(R.id.keep_start).performClick();
        Intent map = next(a);
        assertEquals(KeepActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("plan_id", 0));
        assertEquals(8, PrefsManager.getInstance().getInt("scene1", 0));
        // After starting the map, the detail screen finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void mapPlacesStepsAndOpensEachTaskByIsland() {
        KeepActivity a = openMap(3, 2);
        List<StepButton> b = buttons(a);
        assertEquals(R.drawable.keep_btn_ranch_unlocking, image(b.get(0))); // scene 5, step open
        assertEquals(R.drawable.keep_button_last_lock, image(b.get(1)));
        b.get(0).performClick();
        StepMenuView menu = stepMenu(a);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView tasks = menu.findViewById(R.id.keep_rv_step_tasks);
        assertEquals(9, tasks.getAdapter().getItemCount()); // 8 tasks + close

        // Each row holds the expected class, an extra key and its value; a null key means only the
        // class and the task id are checked.
        String[][] routes = {
                {"com.syridex.picbook.activity.BookDetailActivity", "book", "jz101"},
                {"com.crazylonely.reader.DisneyEpubDisplayActivity", "title", "Read along"},
                {"com.syridex.core.activity.WebActivity", "extra_name", "Song"},
                {"com.syridex.core.activity.AliyunVideoActivity", "extra_name", "Cartoon"},
                {"com.syridex.wordcard.activity.WordCard_LearnActivity", null, null},
                {"com.syridex.lcx.activity.LCX_AudioActivity", null, null},
                {"com.syridex.phonics.activity.PhonicsWordActivity", null, null},
                {"com.crazylonely.reader.LisbonLabsDisplayActivity", "title", "Lab book"}};
        int[] taskIds = {301, 302, 303, 304, 305, 307, 308, 309};
        for (int i = 0; i < routes.length; i++) {
            // next() runs between taps so each tap's start is read before the next one.
            clickTask(a, i);
            Intent started = next(a);
            assertEquals(routes[i][0], started.getComponent().getClassName());
            assertEquals(taskIds[i], started.getIntExtra("task_id", 0));
            if (routes[i][1] != null) {
                assertEquals(routes[i][2], started.getStringExtra(routes[i][1]));
            }
        }
    }

    @Test
    public void phonicsDownloadClosesTheOverlay() {
        final KeepActivity a = openMap(3, 2);
        buttons(a).get(0).performClick();
        // Row 6 is the phonics task, whose download overlay must close after the screen starts.
        clickTask(a, 6);
        assertEquals(PhonicsWordActivity.class.getName(), next(a).getComponent().getClassName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.rl_downloading).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void finishedTaskReportsDoneAndUnlocksNextStep() {
        // Plan 7 has three steps, and its second starts locked.
        final KeepActivity a = openMap(7, 3);
        final List<StepButton> b = buttons(a);
        assertEquals(R.drawable.keep_btn_himipark_lock, image(b.get(1)));
        b.get(0).performClick();
        clickTask(a, 0); // island 6: not open yet, counts as done at once
        assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(b.get(1)) == R.drawable.keep_btn_himipark_unlocking;
            }
        });
        // Finishing step 1 marks it unlocked, moves the second to unlocking and retitles the menu.
        assertEquals(R.drawable.keep_btn_himipark_unlocked, image(b.get(0)));
        assertEquals("Step 2", ((TextView) stepMenu(a).findViewById(R.id.keep_tv_step_title)).getText().toString());

        // A task screen's finish reports its task id the same way.
        Robolectric.buildActivity(DisneyEpubDisplayActivity.class, new Intent().putExtra("task_id", 702))
                .setup().get().finish();
        // Task id 702 finishing turns the third button into the last-step image.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(b.get(2)) == R.drawable.keep_button_last;
            }
        });
    }

    @Test
    public void stepExpiryBeforeAnyStepIsTappedLeavesTheMapWorking() {
        final KeepActivity a = openMap(3, 2);
        // The same event is posted before any step is opened and again after. The first must not
        // break the map, and the second must close the open menu.
        RxUtils.post(new StepEvent(31));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        buttons(a).get(0).performClick();
        RxUtils.post(new StepEvent(31));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stepMenu(a).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void buyingStepTimeAndExtendingThePlanCostDiamonds() {
        final KeepActivity a = openMap(8, 2);
        final List<StepButton> b = buttons(a);
        // Plan 8's first step has expired, so the button that buys more time is visible from the
        // start.
        assertEquals(R.drawable.keep_btn_iceage_lock, image(b.get(0))); // expired
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_purchase_keep_time).getVisibility());
        b.get(0).performClick();
        // Buying step time costs 5 diamonds: 50 - 5 = 45, on the server and the client.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(b.get(0)) == R.drawable.keep_btn_iceage_unlocking;
            }
        });
        assertEquals(45, user.diamonds);
        assertEquals(45, CoreApplication.selfInfo.getDiamonds());

        a.findViewById(R.id.iv_purchase_keep_time).performClick();
        // The 3-day extension costs 10 more: 45 - 10 = 35, and the remaining-time text updates
        // once the answer arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_3_day).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "剩余3天".equals(((TextView) a.findViewById(R.id.tv_time)).getText().toString());
            }
        });
        assertEquals(35, CoreApplication.selfInfo.getDiamonds());
    }

    @Test
    public void successReceivesRewardAndRecommendsPlans() {
        // Status 2 with a 40-star reward shows the reward panel. Receiving it raises stars from
        // 120 to 160, and the recommendation screen gets plan 4 as "extra_id".
        KeepMenu done = menu(4, 2);
        done.setStar_reward(40);
        KeepResultActivity a = start(KeepResultActivity.class, done);
        assertEquals(View.VISIBLE, a.findViewById(R.id.keep_ll_reward_layout).getVisibility());
        a.findViewById(R.id.keep_receive).performClick();
        Intent rec = next(a);
        assertEquals("奖励已放入您的账户!", ShadowToast.getTextOfLatestToast());
        assertEquals(160, CoreApplication.selfInfo.getStars());
        assertEquals(58, CoreApplication.selfInfo.getDiamonds());
        assertEquals(4, rec.getIntExtra("extra_id", 0));

        final KeepRecommendActivity r = Robolectric.buildActivity(KeepRecommendActivity.class, rec).setup().get();
        final RecyclerView list = r.findViewById(R.id.keep_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // The list is measured and laid out by hand at 2000x200 so that the holder at position 0
        // exists before it is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is started through the application, so its intent is read from the
        // application's shadow and carries plan 1.
        Intent detail = shadowOf(r.getApplication()).getNextStartedActivity();
        assertEquals(KeepDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((KeepMenu) detail.getParcelableExtra("extra_data")).getId());
    }

    @Test
    public void failureShowsPromptWithoutReward() {
        // Status 3 hides the reward and formats the failure prompt with the plan name "Plan 5".
        KeepResultActivity a = start(KeepResultActivity.class, menu(5, 3));
        assertEquals(View.GONE, a.findViewById(R.id.keep_ll_reward_layout).getVisibility());
        assertEquals(a.getString(R.string.keep_prompt_result_failed, "Plan 5"),
                ((TextView) a.findViewById(R.id.keep_tv_prompt)).getText().toString());
    }

    @Test
    public void claimRefusedByServerShowsItsText() {
        // 500 local diamonds pass the client's check against plan 6's cost of 100. The server
        // holds 50, refuses the claim, and its own text is shown while no screen starts.
        CoreApplication.selfInfo.diamonds = 500; // stale profile: the server still counts 50
        KeepDetailActivity a = openDetail(6, "100");
        a.findViewById(R.id.keep_rl_claim).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "钻石不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mapWithoutPlanIdCloses() {
        // Without "plan_id" the map shows an error toast and finishes straight after setup.
        KeepActivity a = Robolectric.buildActivity(KeepActivity.class,
                new Intent().putExtra("extra_data", menu(3, 1))).setup().get();
        assertTrue(ShadowToast.showedToast("keep任务id错误"));
        assertTrue(a.isFinishing());
    }
}
