package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * Answer of receive_plan (also posted on the bus): the scenes to choose from and the balances left.
 */
public class KeepClaimResult implements UnMix {
    private List<Integer> open_scene;
    private int left_diamonds;
    private int left_stars;

    public List<Integer> getOpen_scene() {
        return open_scene;
    }

    public int getLeft_diamonds() {
        return left_diamonds;
    }

    public int getLeft_stars() {
        return left_stars;
    }
}
