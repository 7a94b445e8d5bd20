/*
 * Holds one row view and caches its child lookups by id. Each id's findViewById runs once, and
 * later calls reuse the cached view. The setters return this for chaining. BaseListAdapter stores
 * the holder as the row's tag and compares layoutId to decide whether a recycled row fits.
 */
package com.syridex.core.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A list row's views, looked up once by id.
 */
public class ViewHolder {

    /**
     * Package-private; BaseListAdapter reads it to decide whether a recycled row can be reused.
     */
    final int layoutId;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView, int layoutId) {
        this.convertView = convertView;
        this.layoutId = layoutId;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // A missing id stores null, which reads back as not cached, so that lookup repeats each
        // time.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller uses the result.
        return (V) view;
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    public ViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        // Hiding uses GONE, not INVISIBLE, so the hidden view gives up its space in the layout.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
