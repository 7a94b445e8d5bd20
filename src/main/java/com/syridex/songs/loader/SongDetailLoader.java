/*
 * Loads a song's videos one page at a time and accumulates them in videos, which a list adapter
 * can read directly. The last response is kept in detail, and its has_more flag and page value
 * decide the next request. Each result is posted on RxBus for the screen to react to, or an empty
 * SongDetail is posted once no more pages exist.
 */
package com.syridex.songs.loader;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongDetailLoader {
    public SongDetail detail;
    public List<SongDetail.VideoBean> videos;
    public SongMenuData.SongsBean song;

    public SongDetailLoader(SongMenuData.SongsBean song) {
        this.song = song;
        videos = new ArrayList<>();
    }

    /**
     * 加载更多儿歌视频
     */
    public void load(boolean showLoading) {
        if (detail != null && !detail.isHas_more()) {
            RxBus.getInstance().post(new SongDetail());
            return;
        }

        // The first call sends page 0; later calls send the p value the previous response
        // returned.
        int page = detail == null ? 0 : detail.getP();
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl).setUseCache(false).setResponseType(new TypeToken<SongDetail>() {
        }.getType()).addParams("action", "song_detail", "id", String.valueOf(song.getId()), "p", String.valueOf(page))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        handleDetail((SongDetail) data);
                    }

                    public void handleDetail(SongDetail detail) {
                        super.onSuccess(detail);
                        SongDetailLoader.this.detail = detail;
                        // Appended before posting, so a subscriber that notifies its adapter
                        // already sees the new videos.
                        videos.addAll(detail.getVideo());
                        RxBus.getInstance().post(detail);
                    }
                }.setShowLoading(showLoading));
    }
}
