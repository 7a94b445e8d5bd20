package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syridex.core.activity.BaseActivity;
import com.syridex.picbook.R;

import java.util.List;

/**
 * Base of the picture-book shelves: a title image over a grid of books that pulls to refresh.
 * onCreate runs initShelf (the shelf's own views and categories), picks the category from the
 * "category" extra (the first one without it), then loads it with loadCategory. The categories
 * show as a row of words; a tap on one loads that category in place of the books shown.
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
                loadCategory();
            }
        });

        initShelf();
        categoryIndex = mapCategory(getIntent().getStringExtra("category"));
        RadioGroup categoryRow = findView(R.id.shelf_categories);
        for (int i = 0; i < categories.size(); i++) {
            final int index = i;
            RadioButton word = (RadioButton) getLayoutInflater().inflate(R.layout.pb_item_category, categoryRow, false);
            word.setText(getString(R.string.pb_category, categories.get(i)));
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryIndex = index;
                    loadCategory();
                }
            });
            categoryRow.addView(word);
        }
        ((RadioButton) categoryRow.getChildAt(categoryIndex)).setChecked(true);
        loadCategory();
    }

    /** Sets the shelf's title, background and categories. */
    public abstract void initShelf();

    /** The index in categories of a category id. */
    public abstract int mapCategory(String categoryId);

    /** Loads the first page of categories[categoryIndex], replacing the books shown. */
    public abstract void loadCategory();
}
