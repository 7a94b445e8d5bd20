package com.syridex.core.audio;

import com.syridex.mark.UnMix;

/**
 * Answer of story_episode_detail: one story episode and its audio.
 */
public class LCXEpisode implements UnMix {
    public Episode episode;

    public static class Episode implements UnMix {
        public int id;
        public String name;
        public String cover;
        public String play_url;
        public String file_md5;
    }
}
