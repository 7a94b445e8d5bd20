/*
 * Shows one check-in day as a vertical column of three texts, and claims its reward on a tap.
 * setReward draws the star and diamond counts, and picks a label and background by the day's
 * state. A tap on a day in state 1 sends checkin_reward for its date. On success, it copies the
 * new stars and diamonds into CoreApplication.selfInfo, posts the change events, redraws the day
 * as claimed and posts CheckInCompleteEvent. The claiming flag stops a second request while one is
 * pending.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.CheckInCompleteEvent;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.DailyRewards;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

/**
 * One day of the check-in week: its title, its stars and diamonds, and its state. A checked-in
 * day's reward is claimed with a tap (checkin_reward); the claim adds the reward to the profile
 * and posts CheckInCompleteEvent.
 */
public class DailyRewardView extends LinearLayout implements View.OnClickListener {

    /**
     * Indexed by the clamped state from setReward, so it must keep exactly three entries.
     */
    private static final String[] STATE_TEXT = {"未签到", "领取", "已领取"};
    /**
     * Opaque ARGB backgrounds, one per state, in the same order as STATE_TEXT.
     */
    private static final int[] STATE_COLOR = {0xFF9E9E9E, 0xFFFF9800, 0xFF4CAF50};

    private final TextView titleView;
    private final TextView rewardView;
    private final TextView stateView;
    private DailyRewards.DailyReward reward;
    /**
     * Set while a claim request is pending; cleared on success or error.
     */
    private boolean claiming;

    public DailyRewardView(Context context) {
        this(context, null);
    }

    public DailyRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The order of the calls sets the top-to-bottom order: title, reward, then state.
        titleView = addText();
        rewardView = addText();
        stateView = addText();
        setOnClickListener(this);
    }

    private TextView addText() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setReward(DailyRewards.DailyReward reward) {
        this.reward = reward;
        rewardView.setText("★" + reward.stars + " ◆" + reward.diamonds);
        // Clamps into 0..2 so an unexpected value cannot index past the arrays, e.g. 3 gives 2 and
        // -1 gives 0.
        int state = Math.max(0, Math.min(reward.checkin, 2));
        stateView.setText(STATE_TEXT[state]);
        setBackgroundColor(STATE_COLOR[state]);
    }

    @Override
    public void onClick(View v) {
        // Only a checked-in day with its reward still waiting can be claimed, once.
        if (reward == null || reward.checkin != 1 || claiming) {
            return;
        }
        // Set before the request starts, so a second tap during loading returns early.
        claiming = true;
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams("action", "checkin_reward", "date", reward.date)
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo profile) {
                        claiming = false;
                        // Nothing is stored when no profile is signed in. Only stars and diamonds
                        // are copied; other profile fields stay as they were.
                        if (CoreApplication.selfInfo != null) {
                            CoreApplication.selfInfo.setStars(profile.getStars());
                            CoreApplication.selfInfo.setDiamonds(profile.getDiamonds());
                        }
                        // Posted after the profile is updated, so listeners read the new counts.
                        RxBus.getInstance().post(new StarsChangedEvent());
                        RxBus.getInstance().post(new DiamondsChangedEvent());
                        // Changes the shared DailyReward in place, so the DailyRewards list it
                        // came from also shows it claimed, and later taps return early.
                        reward.checkin = 2;
                        setReward(reward);
                        RxBus.getInstance().post(new CheckInCompleteEvent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The day stays in state 1 and the flag is cleared, so another tap retries
                        // the claim.
                        super.onError(t);
                        claiming = false;
                    }
                }.setShowLoading(true));
    }
}
