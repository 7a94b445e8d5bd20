package com.syridex.songs.activity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.g;
import com.syridex.bus.RxBus;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongMenuAdapter;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.loader.SongMenuLoader;

/**
 * Paged song list. Each page the loader posts on the bus updates the list that the adapter shares
 * with the loader.
 */
public class SongMenuActivity extends BaseActivity implements View.OnClickListener, g.f {
    private SongMenuAdapter adapter;
    private SongMenuLoader loader;
    private io.a.c.c_2 subscription;
    private PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.song_activity_menu);
        initViews();

    }

    private void initViews() {
        loader = new SongMenuLoader();

        findView(R.id.song_iv_back).setOnClickListener(this);
        listView = (PullToRefreshListView) findView(R.id.song_lv_menu);
        // The adapter holds the loader's list, so appended songs show after notifyDataSetChanged.
        adapter = new SongMenuAdapter(this, loader.songs);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);
        listView.a(false, true).setPullLabel("上拉加载");
        listView.a(false, true).setRefreshingLabel("正在加载...");
        listView.a(false, true).setReleaseLabel("放开以加载");

        // Subscribed before the first load so the first posted page is received.
        subscription = RxBus.getInstance().toObservable(SongMenuData.class).j(new io.a.f.g<SongMenuData>() {
            @Override
            public void a(SongMenuData songsBeen) throws Exception {
                listView.f();
                // An empty SongMenuData is what the loader posts once there are no more pages.
                if (songsBeen.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        loader.load(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is created in initViews, so it is normally set by the time this runs.
        if (subscription != null && !subscription.i_()) {
            subscription.r_();
        }
    }

    @Override
    public void a(g refreshView) {

    }

    @Override
    public void b(g refreshView) {
        loader.load(false);
    }

    @Override
    public void onClick(View v) {
        if (R.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }
}
