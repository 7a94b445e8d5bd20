/*
 * Shows a paged grid of books for the selected category on the shelf screen that BookShelfActivity
 * builds. Scrolling to the end asks for the page number carried by the last response. When nothing
 * has loaded yet, it starts again from page one. loadCategory resets paging. Page one replaces the
 * list and later pages are appended to it. The adapter is then created once and refreshed after
 * each load. On every resume, a stored "book_path" file is deleted on an IO thread.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.HideLoadingEvent;
import com.syridex.bus.event.ShowLoadingEvent;
import com.syridex.base.util.FileUtils;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.core.ToastUtils;
import com.syridex.core.listener.LoadMoreListener;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.DSNBookAdapter;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.category.CategoryHelper;

import com.google.gson.reflect.TypeToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DSN_BookShelfActivity extends BookShelfActivity {
    private ArrayList<DSNBooks.DSNBook> books;
    private DSNBookAdapter adapter;
    /**
     * The latest page reply. Null means nothing has loaded for the current category, so the next
     * scroll starts again from page one.
     */
    private DSNBooks response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleImage.setImageResource(R.drawable.tx_disneyland);
        rootView.setBackgroundResource(R.drawable.dsn_bookshelf_bg);

        // The cast requires the base class to set a GridLayoutManager on the recycler view.
        recyclerView.addOnScrollListener(new LoadMoreListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if(response == null){
                    loadCategory();
                }else{
                    if(response.has_more){
                        // The page value from the reply is passed on unchanged as the next page to
                        // request.
                        loadBooks(response.p);
                    }else {
                        ToastUtils.showToast("没有更多了");
                    }
                }
            }
        });
    }

    @Override
    public void loadCategory() {
        // Paging starts over, also for another category.
        response = null;
        loadBooks(1);
    }

    private void loadBooks(final int page){
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl)
                .setUseCache(true)
                // A later page answers once, so a cached copy is not appended as well.
                .setDeferEmit(page > 1)
                .setResponseType(new TypeToken<DSNBooks>(){}.getType())
                .addParams("action", "disney_book_list", "category_id", categories.get(categoryIndex), "p", String.valueOf(page))
                .subscribe(new LoadingSubscriber(){
                    @Override
                    public void onNext(Object val) {
                        DSNBooks books = (DSNBooks) val;
                        super.onNext(books);
                        response = books;
                        if(page > 1){
                            // Appending relies on an earlier page-one load having set the list.
                            DSN_BookShelfActivity.this.books.addAll(books.books);
                        }else{
                            DSN_BookShelfActivity.this.books = books.books;
                        }
                        // Ends the pull-to-refresh spinner once data arrives.
                        refreshLayout.setRefreshing(false);
                        refreshAdapter();
                    }
                });

    }

    @Override
    public void initShelf() {
        // The category ids are read in loadBooks through categoryIndex.
        categories = CategoryHelper.dsnCategories;
    }

    @Override
    public int mapCategory(String categoryId) {
        return CategoryHelper.mapDsnCategory(categoryId);
    }

    private void refreshAdapter(){
        // The adapter is built on the first load. Later loads hand it the merged or replaced list.
        if(adapter == null){
            adapter = new DSNBookAdapter(books);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setBooks(books);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 在 IO 线程中处理记录的 book_path
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> e) throws Exception {
                // Show and hide events are posted from the IO thread.
                RxBus.getInstance().post(new ShowLoadingEvent());
                String error_book_path = PrefsManager.getInstance().getString("book_path", "");
                if(TextUtils.isEmpty(error_book_path)){
                    RxBus.getInstance().post(new HideLoadingEvent());
                }else {
                    // The finally block hides the loading indicator even if deleting the file or
                    // clearing the pref throws. An empty path only hides it.
                    try {
                        FileUtils.deleteFile(error_book_path);
                        PrefsManager.getInstance().putString("book_path", "");
                    }finally {
                        RxBus.getInstance().post(new HideLoadingEvent());
                    }
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe();
    }
}
