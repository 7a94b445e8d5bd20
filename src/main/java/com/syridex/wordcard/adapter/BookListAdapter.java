/*
 * RecyclerView adapter for the word book grid, with an optional header view at position 0 followed
 * by one item per book. getItemViewType, getItemCount and bindItem all shift by one when a header
 * is set, so in that case adapter positions and book indexes differ by one. Item clicks go to a
 * single listener with the book's one-based number, whether or not a header is set.
 */
package com.syridex.wordcard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.CoreApplication;
import com.syridex.core.adapter.RecyclerHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.BookList;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * The caller's list object itself, not a copy.
     */
    private List<BookList.Book> books;

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    private View headerView;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BookListAdapter(List<BookList.Book> datas) {
        books = datas;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecyclerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Tells RecyclerView that one row appeared at 0, which shifts every book down one
        // position.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every row, including 0, is an item.
        if (headerView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    public RecyclerHolder createItemHolder(ViewGroup parent, int viewType) {
        final RecyclerHolder holder;
        // The header holder wraps the one stored header view rather than inflating a new one.
        if (headerView != null && viewType == VIEW_TYPE_HEADER) {
            holder = new RecyclerHolder(headerView);
        } else {
            // Items are inflated with the application context, not the parent's.
            View v = LayoutInflater.from(CoreApplication.context).inflate(R.layout
                    .wordcard_book_list_item, parent, false);
            holder = new RecyclerHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Listeners get the book's number, its position counting a header row
                        // whether or not one is set, so the book is at position minus one.
                        itemClickListener.onItemClick(v, holder.getAdapterPosition() + (headerView == null ? 1 : 0));
                    }
                }
            });
        }
        return holder;
    }

    public void bindItem(RecyclerHolder holder, int position) {
        // Header rows have nothing to bind.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // With the header at 0, position 1 shows books[0] and the number "1"; without it,
            // position 0 does.
            int index = headerView == null ? position : position - 1;
            BookList.Book book = books.get(index);
            ImageLoader.load(book.image, holder.getImageView(R.id.book_cover));
            holder.setText(R.id.book_num, String.valueOf(index + 1));
            holder.setText(R.id.book_name, book.name);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 12 books give 13 rows with a header and 12 without.
        return headerView == null ? books.size() : books.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setBooks(List<BookList.Book> books) {
        // A null list is ignored, and the current books stay shown.
        if (books != null) {
            this.books = books;
            notifyDataSetChanged();
        }
    }
}
