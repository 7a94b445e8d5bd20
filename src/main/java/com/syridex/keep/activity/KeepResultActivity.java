/*
 * Shows whether the plan in the "extra_data" KeepMenu was completed and lets the user collect its
 * rewards. bindResult picks the success or failure layout from the status, and only the success
 * layout wires the receive button, which calls the RewardReceiver. When a ReceiveRewardResult
 * arrives on the bus, the balances in CoreApplication.selfInfo are replaced and change events are
 * posted. The recommendation screen then opens for this menu before this one finishes.
 */
package com.syridex.keep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ReceiveRewardResult;
import com.syridex.keep.plan.RewardReceiver;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class KeepResultActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Keeps the menu; the reward handler reads its id and name to open the recommendation screen.
     */
    private RewardReceiver resultPresenter;
    private Disposable rewardSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_result);

        init();
    }

    private void init(){
        KeepMenu menu = getIntent().getParcelableExtra("extra_data");
        // Without a menu the activity finishes with no subscription, and onDestroy allows for
        // that.
        if (menu==null)
            finish();
        else {
            resultPresenter = new RewardReceiver(menu);
            bindResult(menu);
            subscribeEvents();
        }
    }

    private void subscribeEvents(){
        rewardSubscription = RxBus.getInstance().toObservable(ReceiveRewardResult.class)
                .subscribe(new Consumer<ReceiveRewardResult>() {
                    @Override
                    public void accept(ReceiveRewardResult receivedResult) throws Exception {
                        //更新用户金币和钻石值
                        CoreApplication.selfInfo.setStars(receivedResult.getUser_star());
                        CoreApplication.selfInfo.setDiamonds(receivedResult.getUser_diamond());
                        RxBus.getInstance().post(new StarsChangedEvent());
                        RxBus.getInstance().post(new DiamondsChangedEvent());

                        ToastUtils.showToast("奖励已放入您的账户!");
                        //推荐类型界面
                        Intent intent = new Intent(getApplicationContext(), KeepRecommendActivity.class);
                        // The menu's id and name become extra_id and extra_name;
                        // KeepRecommendActivity finishes at once if the id is negative.
                        intent.putExtra("extra_id", resultPresenter.menu.getId());
                        intent.putExtra("extra_name",resultPresenter.menu.getName());
                        startActivity(intent);

                        finish();
                    }
                });
    }

    private void bindResult(KeepMenu menu){
        findView(R.id.keep_iv_back).setOnClickListener(this);
        findView(R.id.keep_iv_close).setOnClickListener(this);

        ImageView resultTitle = findView(R.id.keep_iv_result_title);
        // Any status other than STATUS_DONE falls to the failure branch.
        boolean successed = menu.getStatus()==KeepMenu.STATUS_DONE;
        TextView promptView = findView(R.id.keep_tv_prompt);
        ImageView resultImage = findView(R.id.keep_iv_result_image);
        if (successed){
            //successed bg style
            resultTitle.setImageResource(R.drawable.keep_title_result_success);
            promptView.setText(getString(R.string.keep_prompt_result_successed, menu.getName()));
            resultImage.setImageResource(R.drawable.keep_image_done);
            findView(R.id.keep_tv_failed_prompt).setVisibility(View.GONE);

            ((TextView)findView(R.id.keep_tv_coins)).setText(String.valueOf(menu.getStar_reward()));
            ((TextView)findView(R.id.keep_tv_jewles)).setText(String.valueOf(menu.getDiamond_reward()));
            SimpleDraweeView rewardImage = findView(R.id.keep_sdv_reward_img);
            rewardImage.setImageURI(menu.getGoods_reward());
            // The receive button is wired only in this branch, so a failed plan cannot request
            // rewards.
            findView(R.id.keep_receive).setOnClickListener(this);

            ((TextView)findView(R.id.keep_tv_reward_name)).setText(menu.getGoods_reward_name());
        }else {
            //failed bg style
            resultTitle.setImageResource(R.drawable.keep_title_result_failed);
            promptView.setText(getString(R.string.keep_prompt_result_failed, menu.getName()));
            resultImage.setImageResource(R.drawable.keep_image_fail);
            // The failure layout hides the whole reward block.
            findView(R.id.keep_ll_reward_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.keep_iv_back==id)
            onBackPressed();
        else if(R.id.keep_iv_close==id)
            finish();
        else if(R.id.keep_receive==id)
            resultPresenter.receiveReward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rewardSubscription is null when init finished early.
        if(rewardSubscription!=null && !rewardSubscription.isDisposed())
            rewardSubscription.dispose();
    }

}
