/*
 * Shows one song's cover, episode count and name from the SongsBean passed in the launching
 * intent, then lists its videos page by page in a pull-to-refresh list. The adapter is built over
 * the loader's own videos list, so the loader appends each page in place and the activity only has
 * to notify the adapter. Loaded pages arrive through an RxBus subscription made before the first
 * load, and that subscription is disposed in onDestroy. Pulling up at the bottom asks the loader
 * for the next page, while pulling down does nothing.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syridex.bus.RxBus;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.FontUtils;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongDetailAdapter;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.loader.SongDetailLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    private SongDetailAdapter adapter;
    private SongDetailLoader loader;
    /**
     * Live from initViews until onDestroy; it receives each SongDetail the loader posts, including
     * the empty one sent once no pages remain.
     */
    private Disposable detailSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.song_activity_detail);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailSubscription != null && !detailSubscription.isDisposed()) {
            detailSubscription.dispose();
        }
    }

    private void initViews() {
        // Without this extra none of the views are filled, no loader is created and nothing is
        // loaded.
        SongMenuData.SongsBean extra = getIntent().getParcelableExtra("extra_data");
        if (extra == null) {
            return;
        }
        loader = new SongDetailLoader(extra);
        findView(R.id.song_iv_back).setOnClickListener(this);
        SimpleDraweeView sdvCover = (SimpleDraweeView) findView(R.id.song_sdv_cover);
        sdvCover.setImageURI(extra.getPic());

        TextView tvEpisodes = (TextView) findView(R.id.song_tv_episodes);
        tvEpisodes.setTypeface(FontUtils.getTypeface(getAssets()));
        tvEpisodes.setText(getString(R.string.song_episodes,String.valueOf(extra.getVideo_count())));

        TextView tvName = (TextView) findView(R.id.song_tv_name);
        tvName.setTypeface(FontUtils.getTypeface(getAssets()));
        tvName.setText(extra.getName());

        listView = (PullToRefreshListView) findView(R.id.song_prlv_episodes);
        // The (false, true) proxy sets texts only on the bottom loading layout: pull up to load,
        // loading, and release to load.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        adapter = new SongDetailAdapter(this, loader.videos);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        // Subscribed before load(true) is called, so a page posted by that load reaches this
        // consumer. Each event first ends the list's refreshing state; an empty one shows a
        // no-more-data toast instead of refreshing rows.
        detailSubscription = RxBus.getInstance().toObservable(SongDetail.class).subscribe(new Consumer<SongDetail>() {
            @Override
            public void accept(SongDetail detail) throws Exception {
                listView.onRefreshComplete();
                if (detail.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // true shows the loader's loading indicator for the first page; pull-up loads pass false
        // because the list footer already shows progress.
        loader.load(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loader.load(false);
    }

    @Override
    public void onClick(View v) {
        if (R.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }

}
