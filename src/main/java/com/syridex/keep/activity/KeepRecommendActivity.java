/*
 * Shows recommendations after a plan type is completed, taking its id and name from intent extras.
 * The RecommendAdapter shares the loader's recommends list, so a KeepRecommends bus event only
 * needs to refresh the adapter. Loading starts after the subscription is in place, and the close
 * button just finishes the screen.
 */
package com.syridex.keep.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.bus.RxBus;
import com.syridex.keep.R;
import com.syridex.keep.adapter.RecommendAdapter;
import com.syridex.keep.bean.KeepRecommends;
import com.syridex.keep.plan.RecommendLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class KeepRecommendActivity extends BaseActivity implements View.OnClickListener{

    private RecommendLoader recommendLoader;
    private RecommendAdapter recommendAdapter;

    private Disposable recommendSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_recommend);

        init();
    }

    private void init(){
        // The id defaults to -1, so a missing or negative id finishes the activity before anything
        // is built and leaves recommendSubscription null.
        int completedTypeId = getIntent().getIntExtra("extra_id", -1);
        String name = getIntent().getStringExtra("extra_name");
        if (completedTypeId<0){
            finish();
            return;
        }

        recommendLoader = new RecommendLoader();

        findView(R.id.keep_iv_close).setOnClickListener(this);
        TextView completedNameView = findView(R.id.keep_tv_complete_name);
        completedNameView.setText(getString(R.string.keep_prompt_title, name));
        RecyclerView recommendList = findView(R.id.keep_list);
        // Lays the recommendations out in a single horizontal row, not reversed.
        recommendList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new RecommendAdapter(this, recommendLoader.recommends);
        recommendList.setAdapter(recommendAdapter);

        recommendSubscription = RxBus.getInstance().toObservable(KeepRecommends.class)
                .subscribe(new Consumer<KeepRecommends>() {
                    @Override
                    public void accept(KeepRecommends recommends) throws Exception {
                        recommendAdapter.notifyDataSetChanged();
                    }
                });

        recommendLoader.loadRecommends(completedTypeId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when init finished early because no valid id was passed.
        if(recommendSubscription!=null){
            if(!recommendSubscription.isDisposed())
                recommendSubscription.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.keep_iv_close==id)
            finish();
    }

}
