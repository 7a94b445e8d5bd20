/*
 * Asks for more items once a grid has stopped scrolling with its last item in view.
 */
package com.syridex.core.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a grid is scrolled down to its last item.
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private final GridLayoutManager layoutManager;

    public LoadMoreListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // With 20 items, a last visible position of 19 fires the callback. An empty grid gives -1
        // >= -1, so it fires then too, and again on each later stop.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
