/*
 * Shows the word books in a four-column grid under a full-width header, with a dandelion animation
 * view on the same screen. The book list is requested once in onCreate with caching enabled. Each
 * successful response replaces the books field and goes through showBooks, which builds the
 * adapter, header and span rule the first time and only swaps the data afterwards. Tapping a book
 * opens its detail screen with the book's id and its grid number.
 */
package com.syridex.wordcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.stats.EventTracker;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.wordcard.R;
import com.syridex.wordcard.adapter.BookListAdapter;
import com.syridex.wordcard.bean.BookList;
import com.syridex.wordcard.decoration.GridDividerDecoration;
import com.syridex.wordcard.widget.DandelionView;

import java.util.ArrayList;

public class WordCard_BookListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView listView;
    private GridLayoutManager gridManager;
    private DandelionView dandelionView;
    private BookListAdapter adapter;
    private ArrayList<BookList.Book> books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_book_list);
        findView(R.id.btn_back).setOnClickListener(this);

        dandelionView = (DandelionView) findView(R.id.dandelionview);
        listView = (RecyclerView) findView(R.id.list);
        // Four columns; the decoration below is built with the same count.
        gridManager = new GridLayoutManager(this, 4);
        listView.setLayoutManager(gridManager);
        listView.addItemDecoration(new GridDividerDecoration(4));

        loadBooks();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, so start is called more
        // than once over the screen's life.
        dandelionView.start();
    }

    private void loadBooks() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl).setUseCache(true).setResponseType(new TypeToken<BookList>() {
        }.getType()).addParams("action", "word_index")
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        handleBooks((BookList) data);
                    }

                    public void handleBooks(BookList list) {
                        super.onSuccess(list);
                        // Kept on the activity because the click listener reads books from this
                        // field, not from the adapter.
                        WordCard_BookListActivity.this.books = list.books;
                        showBooks();
                    }
                }.setShowLoading(true));
    }

    private void showBooks() {
        if (adapter == null) {
            adapter = new BookListAdapter(books);
            adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    EventTracker.trackEvent(WordCard_BookListActivity.this, "island_words_group");
                    Intent intent = new Intent(WordCard_BookListActivity.this, WordCard_BookDetailActivity.class);
                    // The adapter reports positions that count the header row, so book k (counting
                    // from 1) arrives as k. Tapping the third book gives books.get(2) and index 3.
                    intent.putExtra("id", books.get(position - 1).id);
                    intent.putExtra("word_book_index", position);
                    startActivity(intent);
                }
            });
            listView.setAdapter(adapter);
            addHeaderView(listView);
            // the header spans the whole row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        } else {
            // Any later response only replaces the adapter's data; the header, span rule and
            // listener set above stay in place.
            adapter.setBooks(books);
        }
    }

    private void addHeaderView(RecyclerView list) {
        // Inflated against the list to get its layout params but not attached; the adapter hands
        // it to RecyclerView as the position-0 item.
        View headView = LayoutInflater.from(this).inflate(R.layout.wordcard_booklist_list_head, list, false);
        adapter.setHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

}
