/*
 * Fetches every plan from the keep endpoint, with caching and a loading indicator, and holds the
 * result in the public menus list. When the fetched list differs from the held one, it posts a
 * KeepMenuData event on RxBus. Callers call loadMenus and then react to that event, because the
 * request completes asynchronously.
 */
package com.syridex.keep.plan;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuData;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.LinkedList;
import java.util.List;

public class MenuListLoader {
    public List<KeepMenu> menus = new LinkedList<>();

    public void loadMenus() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.keepUrl)
                .setUseCache(true).setResponseType(new TypeToken<List<KeepMenu>>() {
        }.getType())
                .addParams("action", "all_plan")
                .subscribe(new LoadingSubscriber<List<KeepMenu>>() {
                    @Override
                    public void onSuccess(List<KeepMenu> loadedMenus) {
                        super.onSuccess(loadedMenus);
                        // If an equal list arrives again, the clear, the copy and the event are
                        // all skipped, so listeners are not notified twice for the same data.
                        if (!menus.equals(loadedMenus)) {
                            // Clearing and refilling keeps the same list instance, so anyone
                            // holding a reference to menus sees the new contents.
                            menus.clear();
                            menus.addAll(loadedMenus);
                            RxBus.getInstance().post(new KeepMenuData(loadedMenus));
                        }
                    }
                }.setShowLoading(true));
    }
}
