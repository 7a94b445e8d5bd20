/*
 * Loads the song menu one page at a time into songs and posts each page on RxBus. The last page is
 * kept in menu; when it says there are no more pages, load posts an empty SongMenuData instead of
 * making a request.
 */
package com.syridex.songs.loader;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongMenuLoader {

    public List<SongMenuData.SongsBean> songs;
    public SongMenuData menu;

    public SongMenuLoader() {
        songs = new ArrayList<>();
    }

    /**
     * 加载更多儿歌列表
     */
    public void load(boolean showLoading) {
        if (menu != null && !menu.isHas_more()) {
            RxBus.getInstance().post(new SongMenuData());
            return;
        }

        // Page 0 on the first call, otherwise the p value returned with the previous page.
        int page = menu == null ? 0 : menu.getP();
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl).setUseCache(false).setResponseType(new TypeToken<SongMenuData>() {
        }.getType()).addParams("action", "song_list", "p", String.valueOf(page))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        handleMenu((SongMenuData) data);
                    }

                    public void handleMenu(SongMenuData menu) {
                        super.onSuccess(menu);
                        SongMenuLoader.this.menu = menu;
                        // Songs go into the shared list before the page is posted, so subscribers
                        // refresh against updated data.
                        songs.addAll(menu.getSongs());
                        RxBus.getInstance().post(menu);
                    }
                }.setShowLoading(showLoading));
    }


}
