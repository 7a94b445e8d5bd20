package com.syridex.songs.bean;

import java.util.List;

/**
 * One page of a song's videos (action song_detail). A new, empty instance is the end-of-list
 * signal SongDetailLoader posts.
 */
public class SongDetail {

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
     * A video and how it plays: play is web_player (play_url in the web screen), aliyun_player
     * or youku_player (the player screens ask video_play_info by id).
     */
    public static class VideoBean {

        private int id;
        private String name;
        private String pic;
        private String play;
        private String play_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getPlay() {
            return play;
        }

        public String getPlay_url() {
            return play_url;
        }
    }
}
