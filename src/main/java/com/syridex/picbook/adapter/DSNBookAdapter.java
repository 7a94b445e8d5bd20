/*
 * Binds Disney books to a RecyclerView grid. Each row gets a new DsnBookUi tile wrapped in a
 * RecyclerHolder, and binding hands that tile the book at its position. setBooks swaps in a whole
 * new list and redraws the grid.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syridex.core.adapter.RecyclerHolder;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.ui.DsnBookUi;

import java.util.ArrayList;

/**
 * The Disney shelf grid: one DsnBookUi tile per book.
 */
public class DSNBookAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    /**
     * May be null, which getItemCount treats as an empty shelf.
     */
    private ArrayList<DSNBooks.DSNBook> books;

    public DSNBookAdapter(ArrayList<DSNBooks.DSNBook> books) {
        this.books = books;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DsnBookUi tile = new DsnBookUi(parent.getContext());
        // The tile fills its cell's width and takes its own height.
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerHolder(tile);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        ((DsnBookUi) holder.getConvertView()).setBookData(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void setBooks(ArrayList<DSNBooks.DSNBook> books) {
        this.books = books;
        // Redraws every tile, since nothing records which positions changed.
        notifyDataSetChanged();
    }
}
