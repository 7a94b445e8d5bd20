/*
 * Two pull-to-refresh lists share the screen: the cartoon list, fed by one CartoonListLoader, and
 * the episode list, fed by a CartoonDetailLoader made anew for each tapped cartoon. The loaders
 * don't return pages to this class. They post AnimeMenuData and AnimeDetail on RxBus, and the two
 * subscriptions made in onCreate close the refresh indicator and refresh the matching adapter.
 * Each adapter is built over its loader's list and is only told to redraw, never handed a new
 * list. The subscriptions live until onDestroy disposes them.
 */
package com.syridex.anime.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.anime.cartoon.CartoonDetailLoader;
import com.syridex.anime.cartoon.CartoonListLoader;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongDetailAdapter;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Cartoons: the paged cartoon list beside the paged episodes of the cartoon tapped last; an
 * episode opens its video screen. Pull-up on either list loads its next page.
 */
public class AnimeMenuActivity extends BaseActivity implements View.OnClickListener {

    private CartoonListLoader listLoader;
    /**
     * Null until the first cartoon is tapped, and replaced on every tap after that.
     */
    private CartoonDetailLoader detailLoader;
    private PullToRefreshListView cartoonList;
    private PullToRefreshListView episodeList;
    private CartoonAdapter cartoonAdapter;
    /**
     * Null until the first tap, which is why the detail subscriber checks it before notifying.
     */
    private SongDetailAdapter episodeAdapter;
    private Disposable menuSubscription;
    private Disposable detailSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.anime_activity_menu);
        findView(R.id.anime_iv_back).setOnClickListener(this);

        listLoader = new CartoonListLoader();
        cartoonList = findView(R.id.anime_lv_cartoons);
        cartoonAdapter = new CartoonAdapter(listLoader.cartoons);
        cartoonList.setAdapter(cartoonAdapter);
        cartoonList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The same call as the first load, but with false instead of the true used at the
                // end of onCreate.
                listLoader.loadList(false);
            }
        });

        episodeList = findView(R.id.anime_lv_episodes);
        episodeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no cartoon chosen there is nothing to load and no AnimeDetail will come, so
                // the indicator is closed here or it would keep spinning.
                if (detailLoader != null) {
                    detailLoader.loadDetail(false);
                } else {
                    episodeList.onRefreshComplete();
                }
            }
        });

        // Both subscribe before the first load, so no page posted on the bus is missed. The
        // loaders post an empty page once the last one was reached.
        menuSubscription = RxBus.getInstance().toObservable(AnimeMenuData.class).subscribe(new Consumer<AnimeMenuData>() {
            @Override
            public void accept(AnimeMenuData menu) throws Exception {
                // Runs for every page, empty or not, so a pull-up always ends its spinner.
                cartoonList.onRefreshComplete();
                if (menu.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else {
                    cartoonAdapter.notifyDataSetChanged();
                }
            }
        });
        detailSubscription = RxBus.getInstance().toObservable(AnimeDetail.class).subscribe(new Consumer<AnimeDetail>() {
            @Override
            public void accept(AnimeDetail detail) throws Exception {
                episodeList.onRefreshComplete();
                if (detail.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else if (episodeAdapter != null) {
                    episodeAdapter.notifyDataSetChanged();
                }
            }
        });

        listLoader.loadList(true);
    }

    /**
     * Shows the cartoon's episodes from their first page.
     */
    private void showCartoon(AnimeMenuData.CartoonBean cartoon) {
        // A new loader per tap restarts paging for the chosen cartoon and drops the previous
        // cartoon's loader.
        detailLoader = new CartoonDetailLoader(cartoon);
        episodeAdapter = new SongDetailAdapter(this, detailLoader.videos, SongDetailAdapter.TYPE_CARTOON);
        // Replacing the adapter swaps out the previous cartoon's episodes at once.
        episodeList.setAdapter(episodeAdapter);
        // Runs after the new adapter is in place, so the page this posts refreshes the adapter for
        // this cartoon.
        detailLoader.loadDetail(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without disposing, bus pages arriving after destruction would still touch these views.
        RxUtils.dispose(menuSubscription);
        RxUtils.dispose(detailSubscription);
    }

    @Override
    public void onClick(View v) {
        if (R.id.anime_iv_back == v.getId()) {
            onBackPressed();
        }
    }

    /**
     * Non-static so that a row click can call the activity's showCartoon.
     */
    private class CartoonAdapter extends BaseListAdapter<AnimeMenuData.CartoonBean> {

        CartoonAdapter(List<AnimeMenuData.CartoonBean> cartoons) {
            super(cartoons);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.song_item_menu;
        }

        @Override
        public void bindView(ViewHolder holder, final AnimeMenuData.CartoonBean item, int position, ViewGroup parent) {
            ImageLoader.load(item.getPic(), holder.getImageView(R.id.song_sdv_pic));
            holder.setText(R.id.song_tv_name, item.getName());
            // Set on every bind because row views are reused, so each row's listener captures the
            // cartoon it now shows.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCartoon(item);
                }
            });
        }
    }
}
