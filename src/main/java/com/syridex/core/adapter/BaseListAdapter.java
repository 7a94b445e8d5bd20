/*
 * Turns a list of items into list rows. For each position, getView asks the subclass for a layout
 * id. It reuses the recycled row when its ViewHolder was made for that same layout, and inflates a
 * new one otherwise. It then calls bindView with the row's cached views and the item.
 */
package com.syridex.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ListView and GridView rows: subclasses name the row layout and bind one item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> items;

    public BaseListAdapter(List<T> items) {
        // A null list becomes an empty one. The given list is kept as it is, so changes through
        // getItems() show after notifyDataSetChanged().
        this.items = items != null ? items : new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    public abstract int getLayoutId(int position);

    public abstract void bindView(ViewHolder holder, T item, int position, ViewGroup parent);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = getLayoutId(position);
        ViewHolder holder;
        // Every recycled row must carry a ViewHolder tag, which holds when all rows come from this
        // method. A row of another layout, e.g. a header among item rows, is never rebound with
        // the wrong views.
        if (convertView == null || ((ViewHolder) convertView.getTag()).layoutId != layoutId) {
            // Inflated against the parent for its layout params but not attached, since the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView, layoutId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position), position, parent);
        return convertView;
    }
}
