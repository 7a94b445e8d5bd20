/*
 * Lists the user's rewards. onCreate requests user_rewards from himiUrl with caching off and
 * parses the answer into UserReward.Rewards. On success, it puts the list into a RewardAdapter,
 * whose rows show each reward's image, name and date. Until the answer arrives, or when the list
 * is empty, the ListView shows its empty view.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.R;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.bean.UserReward;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.List;

/**
 * My rewards: the goods the user has been given (user_rewards), newest first.
 */
public class RewardsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.core_activity_rewards);
        findView(R.id.btn_close).setOnClickListener(this);
        final ListView listView = findView(R.id.lv_rewards);
        // ListView shows this view while it has no adapter or the adapter's count is zero, which
        // covers both loading and an empty answer.
        listView.setEmptyView(findView(R.id.tv_empty));
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<UserReward.Rewards>() {
                }.getType())
                .addParams("action", "user_rewards")
                .subscribe(new LoadingSubscriber<UserReward.Rewards>() {
                    @Override
                    public void onSuccess(UserReward.Rewards result) {
                        // A null rewards list is turned into an empty one by BaseListAdapter, so
                        // the empty view shows instead of a crash.
                        listView.setAdapter(new RewardAdapter(result.rewards));
                    }
                }.setShowLoading(true));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    /**
     * Static, so the adapter holds no reference to the activity.
     */
    static class RewardAdapter extends BaseListAdapter<UserReward> {

        RewardAdapter(List<UserReward> items) {
            super(items);
        }

        @Override
        public int getLayoutId(int position) {
            // Every row uses the same layout, so BaseListAdapter can reuse any recycled row.
            return R.layout.core_item_reward;
        }

        @Override
        public void bindView(ViewHolder holder, UserReward item, int position, ViewGroup parent) {
            ImageLoader.display(item.image, holder.getImageView(R.id.iv_reward_image));
            holder.setText(R.id.tv_reward_name, item.name);
            holder.setText(R.id.tv_reward_date, item.date);
        }
    }
}
