/*
 * A shelf of guided-reading books for each level, with a menu overlay that opens a tapped book in
 * BookDetailActivity, either to read it or to play it. initShelf wires the menu and sets the level
 * list. It also subscribes to the events that BookDetailActivity posts after a book's last page,
 * which enable menu buttons. loadCategory fetches the whole list for the current level in one
 * request. The adapter is created once and afterwards handed each new list.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.view.View;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.core.ToastUtils;
import com.syridex.core.stats.EventTracker;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.BookAdapter;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbook.category.CategoryHelper;
import com.syridex.picbook.event.CompleteEvent;
import com.syridex.picbook.event.NextEvent;
import com.syridex.picbook.ui.BookMenuUi;

import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class JZ_BookShelfActivity extends BookShelfActivity implements BookMenuUi.MenuListener {
    private ArrayList<JZBooks.JZBook> books;
    private BookAdapter adapter;
    /**
     * The menu is looked up in initShelf. onClose and onBackPressed use it without a null check,
     * so they rely on initShelf having run.
     */
    private BookMenuUi bookMenu;
    private Disposable completeSubscription;
    private Disposable nextSubscription;

    @Override
    public void initShelf() {
        bookMenu = (BookMenuUi) findView(R.id.book_menu);
        bookMenu.setMenuListener(this);
        titleImage.setImageResource(R.drawable.tx_guidedreading);
        rootView.setBackgroundResource(R.drawable.jz_bookshelf_bg);
        categories = CategoryHelper.jzLevels;

        // A CompleteEvent, sent after finishing in MODE_PLAY, enables both read and play. A
        // NextEvent, sent after auto-read, enables read only.
        completeSubscription = RxBus.getInstance().toObservable(CompleteEvent.class).subscribe(new Consumer<CompleteEvent>() {
            @Override
            public void accept(CompleteEvent event) throws Exception {
                if(bookMenu != null){
                    bookMenu.enableRead();
                    bookMenu.enablePlay();
                }
            }
        });
        nextSubscription = RxBus.getInstance().toObservable(NextEvent.class).subscribe(new Consumer<NextEvent>() {
            @Override
            public void accept(NextEvent event) throws Exception {
                if(bookMenu != null){
                    bookMenu.enableRead();
                }
            }
        });
    }

    @Override
    public int mapCategory(String categoryId) {
        return CategoryHelper.mapJzCategory(categoryId);
    }

    @Override
    public void loadCategory() {
        // One request returns the whole level with no paging, so each load replaces the list.
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl)
                .setUseCache(true)
                .setResponseType(new TypeToken<JZBooks>(){}.getType())
                .addParams("action", "app_index", "level", categories.get(categoryIndex), "cat", "1")
                .subscribe(new LoadingSubscriber(){
                    @Override
                    public void onNext(Object val) {
                        JZBooks books = (JZBooks) val;
                        super.onNext(books);
                        JZ_BookShelfActivity.this.books = books.books;
                        refreshLayout.setRefreshing(false);
                        setupAdapter();
                    }
                });
    }

    private void setupAdapter(){
        if(adapter == null){
            adapter = new BookAdapter(books);
            adapter.setListener(new BookAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    EventTracker.trackEvent(JZ_BookShelfActivity.this, "island_guidedreading_book");
                    // The books field is read at click time, so the list from the latest load is
                    // used. The tapped book opens in the menu, whose buttons open the book.
                    bookMenu.setBookData(books.get(position));
                    bookMenu.setVisibility(View.VISIBLE);
                }
            });
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setBooks(books);
        }
    }

    @Override
    public void onClose() {
        bookMenu.setVisibility(View.GONE);
    }

    @Override
    public void onRead(String bookId) {
        // No "task_id" is passed, so BookDetailActivity forwards 0. The next button on the
        // completion screen then posts RestartEvent, and the book starts over.
        openBook(BookDetailActivity.MODE_AUTO, bookId);
    }

    @Override
    public void onPlay(String bookId) {
        openBook(BookDetailActivity.MODE_PLAY, bookId);
    }

    @Override
    public void onTalk(String bookId) {
        // Talk only shows a toast.
        ToastUtils.showToast("暂未开发游戏功能");
    }

    private void openBook(int type, String bookUid) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", bookUid);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Subscriptions are released on every destroy, also one for recreation: the new instance
        // subscribes again in initShelf.
        RxUtils.dispose(completeSubscription);
        RxUtils.dispose(nextSubscription);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open book menu first, and leaves the screen only when the menu is hidden.
        if(bookMenu.getVisibility() == View.VISIBLE){
            bookMenu.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }
}
