package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.picbook.R;

import java.util.List;

/**
 * Base of the picture-book shelves: a title image over a grid of books that pulls to refresh.
 * onCreate runs initShelf (the shelf's own views and categories), picks the category from the
 * "category" extra (the first one without it), then loads it with initLoadingViews.
 */
public abstract class BookShelfActivity extends BaseActivity {
    protected View rootView;
    protected ImageView titleImage;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected List<String> categories;
    protected int categoryIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.pb_activity_book_shelf);
        rootView = findView(R.id.shelf_root);
        titleImage = findView(R.id.iv_shelf_title);
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initLoadingViews();
            }
        });

        initShelf();
        categoryIndex = mapCategory(getIntent().getStringExtra("category"));
        initLoadingViews();
    }

    /** Sets the shelf's title, background and categories. */
    public abstract void initShelf();

    /** The index in categories of a category id. */
    public abstract int mapCategory(String categoryId);

    /** Loads the books of categories[categoryIndex]. */
    public abstract void initLoadingViews();
}
