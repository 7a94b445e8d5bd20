/*
 * Loads the recommendations for a given plan id from the plan endpoint, with caching and a loading
 * indicator. It replaces the contents of the public recommends list with the response's recommend
 * list, then posts the whole KeepRecommends object on RxBus for listeners.
 */
package com.syridex.keep.plan;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepRecommends;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class RecommendLoader {
    public List<KeepMenu> recommends = new ArrayList<>();

    public void loadRecommends(int planId) {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.planUrl)
                .setResponseType(new TypeToken<KeepRecommends>(){}.getType())
                .setUseCache(true)
                .addParams("action", "plan_recommend", "plan_id", String.valueOf(planId))
                .subscribe(new LoadingSubscriber<KeepRecommends>(){
                    @Override
                    public void onSuccess(KeepRecommends keepRecommends) {
                        // A null response returns before the base onSuccess runs, so the list and
                        // the bus are left untouched.
                        if (keepRecommends == null) return;
                        super.onSuccess(keepRecommends);
                        // Clearing and refilling keeps the same list instance for any code holding
                        // recommends.
                        recommends.clear();
                        recommends.addAll(keepRecommends.getRecommend());
                        RxBus.getInstance().post(keepRecommends);
                    }
                }.setShowLoading(true));

    }

}
