/*
 * Binds each menu cell's picture, name and state: downloading with its percent while the shared
 * downloads array has an entry for the item, done when PhonicsUtils finds its data on the device,
 * otherwise offering the download.
 */
package com.syridex.phonics.adapter;

import android.net.Uri;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.util.PhonicsUtils;
import com.syridex.phonics.view.PhonicsItemView;

import java.util.List;

/**
 * Menu cells: an item is being downloaded while it has an entry (its percent) in downloads, ready
 * once its words are on the device, else it offers the download.
 */
public class PhonicsMenuAdapter extends BaseListAdapter<MenuItem> {
    /**
     * The same array the menu activity writes; the adapter only reads it.
     */
    private final SparseIntArray downloads;

    public PhonicsMenuAdapter(List<MenuItem> items, SparseIntArray downloads) {
        super(items);
        this.downloads = downloads;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.phonics_item_menu;
    }

    @Override
    public void bindView(ViewHolder holder, MenuItem item, int position, ViewGroup parent) {
        PhonicsItemView itemView = holder.getView(R.id.phonics_item_view);
        // An item without an image gets a null Uri rather than a parsed empty one.
        itemView.setImageUrl(item.image == null ? null : Uri.parse(item.image));
        int index = downloads.indexOfKey(item.id);
        // A running download is checked first, so a re-download shows progress even while older
        // files are still present.
        if (index >= 0) {
            itemView.setState(PhonicsItemView.STATE_DOWNLOADING);
            itemView.setProgress(downloads.valueAt(index));
        } else if (PhonicsUtils.isDownloaded(item)) {
            itemView.setState(PhonicsItemView.STATE_DONE);
        } else {
            itemView.setState(PhonicsItemView.STATE_DOWNLOAD);
        }
        holder.setText(R.id.phonics_tv_name, item.name);
    }
}
