/*
 * Holds an ordered list of episode ids and names; PlaylistBinder uses the ids to fetch and cache
 * each episode.
 */
package com.syridex.core.audio;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * StoryEpisodes
 */
public class Episodes implements UnMix
{
    public ArrayList<EpisodeID> episodes;

    public class EpisodeID implements UnMix
    {
        public int id;
        public String name;
    }

}
