package com.syridex.anime.bean;

import com.syridex.songs.bean.SongDetail;

import java.util.List;

/**
 * One page of a cartoon's episodes (action cartoon_detail). A new, empty instance is the
 * end-of-list signal CartoonDetailLoader posts.
 */
public class AnimeDetail {

    private boolean has_more;
    private int p;
    private List<VideoBean> video;

    public boolean isEmpty() {
        return video == null || video.isEmpty();
    }

    public boolean isHas_more() {
        return has_more;
    }

    public int getP() {
        return p;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    /**
     * An episode: the same video as a song's, opened the same way.
     */
    public static class VideoBean extends SongDetail.VideoBean {
    }
}
