/*
 * Submits a reward claim for one plan to the plan endpoint, without caching and with a loading
 * indicator, then posts the ReceiveRewardResult on RxBus. The plan id comes from the KeepMenu
 * given to the constructor.
 */
package com.syridex.keep.plan;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ReceiveRewardResult;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class RewardReceiver {
    // ----> Field
    public KeepMenu menu;

    // ----> Init
    public RewardReceiver(KeepMenu menu) {
        // Must be non-null, because receiveReward calls menu.getId().
        this.menu = menu;
    }

    // ----> Main
    public void receiveReward() {
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.planUrl)
                .setResponseType(ReceiveRewardResult.class)
                .setUseCache(false)
                .addParams("action", "rewards", "plan_id", String.valueOf(menu.getId()))
                .subscribe(new LoadingSubscriber<ReceiveRewardResult>(){
                    @Override
                    public void onSuccess(ReceiveRewardResult rewardResult) {
                        super.onSuccess(rewardResult);
                        RxBus.getInstance().post(rewardResult);
                    }
                }.setShowLoading(true));
    }

}
