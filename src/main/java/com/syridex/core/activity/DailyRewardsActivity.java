/*
 * Shows the daily check-in rewards and reacts when check-ins complete. The rewards list is fetched
 * without cache; each entry fills the DailyRewardView whose id is drv_day followed by its 1-based
 * position, and entries marked checked-in are counted. Each CheckInCompleteEvent from the bus
 * lowers that count, and when it reaches zero the "checkin_rewards_state" preference is cleared
 * and a RewardResetEvent is posted. The bus subscription is disposed in onDestroy.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.CheckInCompleteEvent;
import com.syridex.bus.event.RewardResetEvent;
import com.syridex.core.R;
import com.syridex.core.bean.DailyRewards;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.ui.DailyRewardView;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class DailyRewardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of rewards marked checkin == 1; raised in showRewards and lowered by each
     * CheckInCompleteEvent.
     */
    private int checkedCount;
    private List<DailyRewards.DailyReward> rewards;
    private Disposable eventSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_dailyrewards);
        bindViews();
        loadRewards();
        // Subscribed before the rewards arrive, so an event that comes earlier lowers the count
        // from zero.
        eventSubscription = RxBus.getInstance().toObservable(CheckInCompleteEvent.class)
                .subscribe(new Consumer<CheckInCompleteEvent>() {
                    @Override
                    public void accept(CheckInCompleteEvent completeCheckInEvent) throws Exception {
                        checkedCount--;
                        // Only an exact drop to zero resets the state, so the reset happens once
                        // per pass through zero.
                        if (checkedCount == 0) {
                            PrefsManager.getInstance().putBoolean("checkin_rewards_state", false);
                            RxBus.getInstance().post(new RewardResetEvent());
                        }
                    }
                });
    }


    private void bindViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    private void loadRewards() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<DailyRewards>() {
                }.getType())
                .addParams("action", "checkin_detail")
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleRewards((DailyRewards) t);
                    }

                    public void handleRewards(DailyRewards dailyRewards) {
                        super.onNext(dailyRewards);
                        rewards = dailyRewards.checkin;
                        showRewards();
                    }
                }.setShowLoading(true));
    }

    private void showRewards() {
        // Entry i goes to view drv_day(i+1) with title "DAY(i+1)", e.g. the first reward fills
        // drv_day1 titled "DAY1"; the layout needs one such view per entry.
        for (int i = 0; i < rewards.size(); i++) {
            DailyRewards.DailyReward dailyReward = rewards.get(i);
            DailyRewardView drv = (DailyRewardView) findViewById(getResources()
                    .getIdentifier("drv_day" + (i + 1), "id", getPackageName()));
            drv.setReward(dailyReward);
            if (dailyReward.checkin == 1) {
                checkedCount++;
            }
            drv.setTitle("DAY" + (i + 1));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_close == id) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen no longer counts completions.
        RxUtils.dispose(eventSubscription);
    }
}
