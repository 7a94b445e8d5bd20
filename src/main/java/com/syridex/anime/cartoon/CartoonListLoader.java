/*
 * Pages through the cartoon list in the same way. Each loadList call requests the page number the
 * server reported in the last AnimeMenuData, appends that page's cartoons to one shared list and
 * posts the response over RxBus. Once has_more is false, a call posts an empty AnimeMenuData
 * without sending a request.
 */
package com.syridex.anime.cartoon;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class CartoonListLoader {

    /**
     * Grows by one page for each successful response and is never cleared here.
     */
    public List<AnimeMenuData.CartoonBean> cartoons = new ArrayList<>();
    public AnimeMenuData menu;

    public CartoonListLoader() {

    }

    public void loadList(boolean showLoading) {
        // menu stays null until the first response arrives, so two calls made before then both
        // request page 0.
        if (menu == null || menu.isHas_more()) {
            int page = menu == null ? 0 : menu.getP();
            ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                    .setUseCache(false)
                    .setResponseType(new TypeToken<AnimeMenuData>() {
                    }.getType())
                    .addParams("action", "cartoon_list", "p", String.valueOf(page))
                    .subscribe(new LoadingSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            onMenuLoaded((AnimeMenuData) o);
                        }

                        public void onMenuLoaded(AnimeMenuData menu) {
                            // super.onNext posts HideLoadingEvent when enabled and calls the empty
                            // onSuccess hook.
                            super.onNext(menu);
                            CartoonListLoader.this.menu = menu;
                            cartoons.addAll(menu.getCartoons());
                            RxBus.getInstance().post(menu);
                        }
                    }.setShowLoading(showLoading));
        } else {
            RxBus.getInstance().post(new AnimeMenuData());
        }
    }

}
