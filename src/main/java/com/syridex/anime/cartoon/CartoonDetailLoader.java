/*
 * Pages through one cartoon's videos from the server and announces each result over RxBus. Each
 * loadDetail call sends a GET query with the cartoon id and the page number taken from the last
 * response. The subscriber then stores that response as detail, so the next call continues from
 * it. Once the server reports no more pages, a call posts an empty AnimeDetail instead of sending
 * a request.
 */
package com.syridex.anime.cartoon;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class CartoonDetailLoader {

    public AnimeMenuData.CartoonBean cartoon;
    public AnimeDetail detail;

    /**
     * Gathers videos across pages and is never cleared here, so it holds every page loaded so far.
     */
    public List<AnimeDetail.VideoBean> videos;

    public CartoonDetailLoader(AnimeMenuData.CartoonBean cartoon) {
        this.cartoon = cartoon;
        videos = new ArrayList<>();
    }

    public void loadDetail(boolean showLoading) {
        // A null detail means no page has arrived yet, so the first call always sends a request;
        // later calls send one only while the last response said has_more.
        if (detail == null || detail.isHas_more()) {
            // The first request asks for page 0; after that the page is whatever p the server
            // returned, e.g. a response with p=1 makes the next request ask for page 1.
            int page = detail == null ? 0 : detail.getP();
            ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                    .setUseCache(false)
                    .setResponseType(new TypeToken<AnimeDetail>() {
                    }.getType())
                    .addParams("action", "cartoon_detail", "id", String.valueOf(cartoon.getId()), "p", String.valueOf(page))
                    .subscribe(new LoadingSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            onDetailLoaded((AnimeDetail) o);
                        }

                        public void onDetailLoaded(AnimeDetail detail) {
                            // super.onNext posts HideLoadingEvent when showLoading is set, then
                            // calls the empty onSuccess hook.
                            super.onNext(detail);
                            CartoonDetailLoader.this.detail = detail;
                            CartoonDetailLoader.this.videos.addAll(detail.getVideo());
                            RxBus.getInstance().post(detail);
                        }
                    }.setShowLoading(showLoading));
        } else {
            // Posted in place of a request when no pages remain; it is a fresh AnimeDetail, not
            // the stored detail, and videos is left as is.
            RxBus.getInstance().post(new AnimeDetail());
        }
    }


}
