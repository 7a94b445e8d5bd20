/*
 * Runs the network calls for a single plan, identified by the id of the KeepMenu passed to the
 * constructor: loading its detail, claiming it and changing its scene. Each call is asynchronous.
 * Results come back through LoadingSubscriber callbacks and are posted on RxBus, so screens listen
 * for KeepMenuDetail, KeepClaimResult or SceneChooseResult events instead of using return values.
 * planDetail stays null until a detail request succeeds. changeScene also remembers the chosen
 * island in preferences.
 */
package com.syridex.keep.plan;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuDetail;
import com.syridex.keep.bean.event.SceneChooseResult;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class PlanController {
    public KeepMenu menu;
    public KeepMenuDetail.PlanDetailBean planDetail;

    public PlanController(KeepMenu menu) {
        this.menu = menu;
    }

    public void loadDetail() {
        LoadingSubscriber<KeepMenuDetail> cb =
                new LoadingSubscriber<KeepMenuDetail>() {
                    @Override
                    public void onSuccess(KeepMenuDetail keepMenuDetail) {
                        super.onSuccess(keepMenuDetail);
                        // Stored before the event is posted, so subscribers that react to the
                        // event can already read planDetail.
                        planDetail = keepMenuDetail.getPlan_detail();
                        RxBus.getInstance().post(keepMenuDetail);
                    }
                }.setShowLoading(true);

        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.keepUrl)
                .setResponseType(new TypeToken<KeepMenuDetail>() {
                }.getType())
                .setUseCache(true)
                .addParams("action", "plan_detail", "plan_id", String.valueOf(menu.getId()))
                .subscribe(cb);
    }

    public void claimPlan() {
        // Caching is off, so each claim request is actually sent rather than answered from a
        // stored response.
        ApiRequest.create(2, ApiConfig.keepUrl)
                .setResponseType(new TypeToken<KeepClaimResult>() {
                }.getType()).setUseCache(false)
                .addParams("action", "receive_plan", "plan_id", String.valueOf(menu.getId()))
                .subscribe(new LoadingSubscriber<KeepClaimResult>(){
                    @Override
                    public void onSuccess(KeepClaimResult result) {
                        super.onSuccess(result);
                        RxBus.getInstance().post(result);
                    }
                }.setShowLoading(true));
    }

    /**
     * POST
     * action: change_plan_scene
     * plan_id: 目标id
     * island: 海岛id
     */
    public void changeScene(final int island) {
      // Sent to planUrl, not keepUrl, and no response type is set.
      ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.planUrl)
              .setUseCache(false)
              .addParams("action", "change_plan_scene",
                      "plan_id", String.valueOf(menu.getId()),
                      "island", String.valueOf(island))
              .subscribe(new LoadingSubscriber<Integer>(){
                  @Override
                  public void onComplete() {
                      super.onComplete();
                      // The key joins the plan id onto "scene"; for example, plan 12 with island 3
                      // stores 3 under "scene12".
                      PrefsManager.getInstance().putInt("scene" + menu.getId(), island);
                      RxBus.getInstance().post(new SceneChooseResult());
                  }
              });

    }

}
