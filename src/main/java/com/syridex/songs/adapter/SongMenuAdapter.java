/*
 * Binds song rows in a list: each row shows the song's cover through ImageLoader and its name. A
 * tap starts SongDetailActivity with the song itself as the extra_data extra. The song can travel
 * in the Intent because SongsBean is Parcelable.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.songs.R;
import com.syridex.songs.activity.SongDetailActivity;
import com.syridex.songs.bean.SongMenuData;

import java.util.List;

/**
 * Song rows (cover and name); a tap opens the song's videos.
 */
public class SongMenuAdapter extends BaseListAdapter<SongMenuData.SongsBean> {

    private final Context context;

    public SongMenuAdapter(Context context, List<SongMenuData.SongsBean> songs) {
        super(songs);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.song_item_menu;
    }

    @Override
    public void bindView(ViewHolder holder, final SongMenuData.SongsBean item, int position, ViewGroup parent) {
        ImageLoader.load(item.getPic(), holder.getImageView(R.id.song_sdv_pic));
        holder.setText(R.id.song_tv_name, item.getName());
        // The listener is set again on every bind, so a recycled row drops its earlier listener
        // and a tap opens the song bound now.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SongDetailActivity.class);
                intent.putExtra("extra_data", item);
                context.startActivity(intent);
            }
        });
    }
}
