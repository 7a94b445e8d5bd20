/*
 * Binds JZ book covers into a RecyclerView and reports taps by position. The click listener is
 * attached once for each created holder. It reads the holder's adapter position at click time, so
 * a recycled row reports the book it shows now.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.CoreApplication;
import com.syridex.core.adapter.RecyclerHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.JZBooks;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    private List<JZBooks.JZBook> books;
    private OnItemClickListener listener;

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

    }

    public BookAdapter(List<JZBooks.JZBook> books) {
        this.books = books;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated with the application context.
        final View view = LayoutInflater.from(CoreApplication.context).inflate(R.layout.pb_list_item_book, parent, false);
        final RecyclerHolder holder = new RecyclerHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is looked up when the tap happens, not captured at bind time.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        JZBooks.JZBook book = books.get(position);
        ImageView bookCoverView = (ImageView) holder.getView(R.id.book_cover);
        ImageLoader.load(book.cover, bookCoverView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any data arrives.
        return books == null ? 0 : books.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBooks(List<JZBooks.JZBook> books) {
        // A null list is ignored and the current rows stay.
        if(books != null){
            this.books = books;
            notifyDataSetChanged();
        }
    }
}
