/*
 * Shows one plan's detail screen and drives claiming it, using a KeepMenu passed as the
 * "extra_data" extra. loadData builds a PlanController, binds the fixed menu fields, subscribes to
 * RxBus events and then asks the controller for the detail. The KeepMenuDetail event that comes
 * back fills the reward, cost and prompt views and the list adapter. Tapping the claim area checks
 * the diamond and star costs against CoreApplication.selfInfo before calling claimPlan. A
 * KeepClaimResult updates the balances and opens a scene dialog whose choice goes to changeScene,
 * and a SceneChooseResult opens KeepActivity and closes this screen. Every subscription is kept in
 * one list and disposed in onDestroy.
 */
package com.syridex.keep.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.DiamondsChangedEvent;
import com.syridex.bus.event.ReloginEvent;
import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.keep.R;
import com.syridex.keep.adapter.MenuDetailAdapter;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuDetail;
import com.syridex.keep.bean.event.SceneChooseResult;
import com.syridex.keep.plan.PlanController;
import com.syridex.keep.scene.SceneChooseDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class KeepDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Built in loadData from the menu; onClick, openSharePanel and openPlanMap later read its
     * planDetail and menu fields.
     */
    private PlanController detailPresenter;
    /**
     * Created with no data in bindMenu and filled through setDetail when a KeepMenuDetail event
     * arrives.
     */
    private MenuDetailAdapter planAdapter;

    private TextView costView, coinsView, diamondsView, actionPromptView, rewardNameView;
    private View claimLayout;
    private SimpleDraweeView rewardImage;

    /**
     * Holds every bus subscription so onDestroy can dispose them; it stays null when the activity
     * finishes for lack of a menu, and onDestroy checks for that.
     */
    private List<Disposable> subscriptions;

    /**
     * Set only once the share panel has been opened, so onConfigurationChanged must check it for
     * null before closing it.
     */
    private ShareAction shareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_detail);

        loadData();
    }

    private void loadData(){
        KeepMenu menu = getIntent().getParcelableExtra("extra_data");
        // Without a menu there is nothing to show, so the activity finishes and none of the fields
        // below are set.
        if(menu==null)
            finish();
        else {
            // Must exist before subscribeEvents(), which adds every Disposable to it.
            subscriptions = new ArrayList<>();
            detailPresenter = new PlanController(menu);
            bindMenu(menu);
            // The subscriptions are set up before loadDetail so that a KeepMenuDetail posted in
            // reply finds a listener.
            subscribeEvents();
            detailPresenter.loadDetail();
        }
    }

    private void bindMenu(KeepMenu menu){
        findView(R.id.keep_iv_back).setOnClickListener(this);
        findView(R.id.keep_iv_share).setOnClickListener(this);
        costView = findView(R.id.keep_tv_jewles_requre);
        actionPromptView = findView(R.id.keep_action_prompt);
        claimLayout = findView(R.id.keep_rl_claim);
        claimLayout.setOnClickListener(this);
        TextView time = findView(R.id.keep_tv_time);
        // A time limit of 0 hides the whole time row; otherwise the day count is shown with the 天
        // suffix, so 7 reads as "7天".
        if (menu.getTime_limit()==0)
            findView(R.id.keep_rl_time_layout).setVisibility(View.GONE);
        else
            time.setText(menu.getTime_limit()+ "天");

        ((TextView)findView(R.id.keep_tv_title)).setText(menu.getName());
        ((TextView)findView(R.id.keep_tv_subtitle)).setText(menu.getDesc());

        ListView detailList = findView(R.id.keep_lv_content_list);
        // Starts empty; the detail subscription later passes the whole KeepMenuDetail in through
        // setDetail.
        planAdapter = new MenuDetailAdapter(this, null);
        detailList.setAdapter(planAdapter);

        coinsView = findView(R.id.keep_tv_coins);
        diamondsView = findView(R.id.keep_tv_jewles);
        rewardImage = findView(R.id.keep_sdv_reward_img);
        rewardNameView = findView(R.id.keep_tv_reward_name);
    }

    private void subscribeEvents(){
        // Each detail event refreshes the header views first and then hands the same object to the
        // list adapter.
        Disposable disposable = RxBus.getInstance().toObservable(KeepMenuDetail.class)
                .subscribe(new Consumer<KeepMenuDetail>() {
                    @Override
                    public void accept(KeepMenuDetail detailResult) throws Exception {
                        bindPlanDetail(detailResult.getPlan_detail());
                        planAdapter.setDetail(detailResult);
                    }
                });
        subscriptions.add(disposable);

        disposable = RxBus.getInstance().toObservable(KeepClaimResult.class)
                .subscribe(new Consumer<KeepClaimResult>() {
                    @Override
                    public void accept(KeepClaimResult result) throws Exception {
                        showClaimDialog(result);
                        //更新用户钻石值和金币值
                        CoreApplication.selfInfo.setDiamonds(result.getLeft_diamonds());
                        CoreApplication.selfInfo.setStars(result.getLeft_stars());
                        // Both change events are posted only after selfInfo holds the new values,
                        // so any listener that reads selfInfo sees the updated balances.
                        RxBus.getInstance().post(new DiamondsChangedEvent());
                        RxBus.getInstance().post(new StarsChangedEvent());
                    }
                });
        subscriptions.add(disposable);

        disposable = RxBus.getInstance().toObservable(ReloginEvent.class)
                .subscribe(new Consumer<ReloginEvent>() {
                    @Override
                    public void accept(ReloginEvent event) throws Exception {
                        unsubscribeEvents();
                    }
                });
        subscriptions.add(disposable);

        disposable = RxBus.getInstance().toObservable(SceneChooseResult.class)
                .subscribe(new Consumer<SceneChooseResult>() {
                    @Override
                    public void accept(SceneChooseResult event) throws Exception {
                        // The chosen scene is not read here; KeepActivity gets the plan id and the
                        // menu from openPlanMap.
                        openPlanMap();
                        //打开计划学习界面后需要，finish这个界面
                        finish();
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Offers the scenes unlocked by the claim and passes the chosen value to the controller's
     * changeScene.
     */
    private void showClaimDialog(KeepClaimResult result){
        new SceneChooseDialog(this)
                .setSceneIds(result.getOpen_scene())
                .setListener(new SceneChooseDialog.OnSceneChosenListener() {
                    @Override
                    public void onSceneChosen(int chosen) {
                        detailPresenter.changeScene(chosen);
                    }
                })
                .show();
    }

    /**
     * Fills the reward, action prompt and cost views from the plan detail; which header text shows
     * and what stays visible depend on the status and on which cost is set.
     */
    private void bindPlanDetail(KeepMenuDetail.PlanDetailBean bean){
        coinsView.setText(String.valueOf(bean.getStar_reward()));
        diamondsView.setText(String.valueOf(bean.getDiamond_reward()));
        rewardImage.setImageURI(bean.getGoods_reward().getImage());

        // Status 1 hides both the prompt and the claim area, so the plan cannot be claimed from
        // here; status 0 shows "马上开始", 3 shows "重新学习" and any other status shows "马上复习".
        if(bean.getStatus()==1) {
            actionPromptView.setVisibility(View.GONE);
            claimLayout.setVisibility(View.GONE);
        } else {
            String prompt = bean.getStatus()==0?"马上开始":bean.getStatus()==3?"重新学习":"马上复习";
            actionPromptView.setText(prompt);
        }

        // iconResId stays 0 when both costs are 0, so costView keeps its layout text and gets no
        // icon. Example: a diamond cost of 0 and a star cost of 50 pick the avatar_price icon and
        // show "50".
        int iconResId = 0;
        //有钻石cost值时，不显示金币信息。
        if (bean.getDiamond_cost()>0){
            iconResId = R.drawable.keep_ic_jewles;
            costView.setText(String.valueOf(bean.getDiamond_cost()));
        }else if(bean.getStar_cost()>0){
            iconResId = R.drawable.avatar_price;
            costView.setText(String.valueOf(bean.getStar_cost()));
        }
        if (iconResId>0){
            Drawable drawable = getResources().getDrawable(iconResId);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            costView.setCompoundDrawables(drawable, null, null, null);
        }
        rewardNameView.setText(bean.getGoods_reward().getName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.keep_iv_back==id)
            onBackPressed();
        else if(R.id.keep_iv_share==id)
            openSharePanel();
        else if(R.id.keep_rl_claim==id){
            // The diamond cost is checked first. With a diamond cost of 30 and 20 diamonds the
            // user is sent to ProductsActivity; with a diamond cost of 0, a star cost of 50 and 40
            // stars a toast is shown; otherwise claimPlan runs. A cost of 0 always passes its
            // check.
            int diamondCost = detailPresenter.planDetail.getDiamond_cost();
            int starCost = detailPresenter.planDetail.getStar_cost();
            if (diamondCost>0 && diamondCost > CoreApplication.selfInfo.getDiamonds()){
                unsubscribeEvents();
            }else if(starCost>0 && starCost>CoreApplication.selfInfo.getStars()){
                ToastUtils.showToast("金币不足，快去完成任务赚取金币吧~");
            }else
                detailPresenter.claimPlan();
        }
    }

    /**
     * Builds a web share of the plan's share URL, titled with the menu name and described by the
     * task text, with the launcher icon as thumbnail, offered only on the four listed SHARE_MEDIA
     * targets.
     */
    private void openSharePanel(){
        shareAction = new ShareAction(this);
        UMWeb umWeb = new UMWeb(detailPresenter.planDetail.getShare_url());
        umWeb.setTitle(detailPresenter.menu.getName());
        //缩略图取默认的图标
        Bitmap defaultImg = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
        umWeb.setThumb(new UMImage(getApplicationContext(), defaultImg));
        umWeb.setDescription(detailPresenter.planDetail.getTask_desc());

        shareAction.withMedia(umWeb).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtils.showToast("分享成功!");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtils.showToast("分享失败!");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtils.showToast("分享被取消了!");
                    }
                })
                .open();
    }

    /**
     * Starts ProductsActivity; the claim click reaches it when the diamond cost exceeds the user's
     * diamonds.
     */
    private void unsubscribeEvents(){
        //添加钻石
        startActivity(new Intent(getApplicationContext(), ProductsActivity.class));
    }

    /**
     * Passes the plan id and the whole menu to KeepActivity under the same keys KeepMainActivity
     * uses.
     */
    private void openPlanMap(){
        Intent intent = new Intent(getApplicationContext(), KeepActivity.class);
        intent.putExtra("plan_id", detailPresenter.menu.getId());
        intent.putExtra("extra_data", detailPresenter.menu);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // subscriptions is null only when loadData finished early, in which case nothing was
        // subscribed.
        if(subscriptions!=null){
            for(Disposable disposable:subscriptions){
                if(!disposable.isDisposed())
                    disposable.dispose();
            }
            // Clearing drops the references once each one has been disposed.
            subscriptions.clear();

            // The share API is released only on the path where the screen was actually set up.
            UMShareAPI.get(this).release();

            System.gc();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel when the configuration changes, for example on rotation.
        if (shareAction!=null)
            shareAction.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK can deliver its callbacks after the user returns
        // from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
