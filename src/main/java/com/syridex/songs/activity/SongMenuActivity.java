/*
 * Lists song menu entries page by page in a pull-to-refresh list, and pulling up at the bottom
 * asks the loader for the next page. The adapter shares the loader's songs list, and each loaded
 * page is appended to that list. The loader then posts the page on RxBus, and the subscription
 * here stops the refresh indicator and either notifies the adapter or, for an empty page, toasts
 * that there is no more data. The subscription is disposed in onDestroy.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syridex.bus.RxBus;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongMenuAdapter;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.loader.SongMenuLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongMenuActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private SongMenuAdapter adapter;
    private SongMenuLoader loader;
    private Disposable subscription;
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
        // Adapter and loader hold the same list object, so nothing is copied between a load and
        // notifyDataSetChanged.
        adapter = new SongMenuAdapter(this, loader.songs);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        subscription = RxBus.getInstance().toObservable(SongMenuData.class).subscribe(new Consumer<SongMenuData>() {
            @Override
            public void accept(SongMenuData page) throws Exception {
                listView.onRefreshComplete();
                if (page.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The bus subscription above is in place before this first request; true shows the loading
        // indicator, while pull-up loads pass false.
        loader.load(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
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
