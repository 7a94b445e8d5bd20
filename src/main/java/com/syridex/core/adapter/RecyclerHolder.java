/*
 * Wraps a RecyclerView row in a ViewHolder, so RecyclerView adapters use the same cached id
 * lookups and chainable setters as list rows. Each setter forwards to the wrapped ViewHolder and
 * returns this holder.
 */
package com.syridex.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * A RecyclerView row with the same view lookups as the list rows' ViewHolder.
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {

    private final ViewHolder views;

    public RecyclerHolder(View itemView) {
        super(itemView);
        // Layout id 0 because RecyclerView does its own recycling; only BaseListAdapter reads that
        // id.
        views = new ViewHolder(itemView, 0);
    }

    public View getConvertView() {
        return itemView;
    }

    public <V extends View> V getView(int id) {
        return views.getView(id);
    }

    public ImageView getImageView(int id) {
        return views.getImageView(id);
    }

    /**
     * Returns this rather than the inner ViewHolder, so calls can be chained on the
     * RecyclerHolder.
     */
    public RecyclerHolder setText(int id, CharSequence text) {
        views.setText(id, text);
        return this;
    }

    public RecyclerHolder setImageResource(int id, int resId) {
        views.setImageResource(id, resId);
        return this;
    }

    public RecyclerHolder setBackgroundResource(int id, int resId) {
        views.setBackgroundResource(id, resId);
        return this;
    }

    public RecyclerHolder setVisible(int id, boolean visible) {
        views.setVisible(id, visible);
        return this;
    }
}
