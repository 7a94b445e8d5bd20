package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of video_play_info: the Aliyun player's play auth and video id, and the plain url the
 * other players use.
 */
public class AliyunVideo implements UnMix {
    private String play_auth;
    private String video_id;
    private String play_url;

    public String getPlay_auth() {
        return play_auth;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getPlay_url() {
        return play_url;
    }
}
