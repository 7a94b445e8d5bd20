package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.adapter.BaseListAdapter;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.songs.R;
import com.syridex.songs.bean.SongDetail;

import java.util.List;

/**
 * Video rows (picture and name); a tap opens the video's screen by its play type.
 */
public class SongDetailAdapter extends BaseListAdapter<SongDetail.VideoBean> {

    /** extra_type the player screens send to video_play_info: a song's video or a cartoon episode. */
    public static final int TYPE_SONG = 1;
    public static final int TYPE_CARTOON = 2;

    private final Context context;
    private final int videoType;

    public SongDetailAdapter(Context context, List<SongDetail.VideoBean> videos) {
        this(context, videos, TYPE_SONG);
    }

    @SuppressWarnings("unchecked")
    public SongDetailAdapter(Context context, List<? extends SongDetail.VideoBean> videos, int videoType) {
        // Only read here, so a list of a VideoBean subclass serves as it is.
        super((List<SongDetail.VideoBean>) videos);
        this.context = context;
        this.videoType = videoType;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.song_item_episode;
    }

    @Override
    public void bindView(ViewHolder holder, final SongDetail.VideoBean item, int position, ViewGroup parent) {
        ImageLoader.load(item.getPic(), holder.getImageView(R.id.song_sdv_episode));
        holder.setText(R.id.song_tv_episode_name, item.getName());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(context, item, videoType);
            }
        });
    }

    /**
     * Opens the video as KeepActivity opens a task's: an unknown play type falls back to the web
     * player, which alone gets play_url; the players get the video id and type.
     */
    private static void openVideo(Context context, SongDetail.VideoBean video, int videoType) {
        Intent intent;
        switch (video.getPlay()) {
            case "web_player":
            default:
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", video.getPlay_url());
                break;
            case "aliyun_player":
                intent = new Intent(context, AliyunVideoActivity.class);
                break;
            case "youku_player":
                intent = new Intent(context, HimiVideoActivity_1.class);
                break;
        }
        intent.putExtra("extra_id", video.getId());
        intent.putExtra("extra_type", videoType);
        intent.putExtra("extra_name", video.getName());
        context.startActivity(intent);
    }
}
