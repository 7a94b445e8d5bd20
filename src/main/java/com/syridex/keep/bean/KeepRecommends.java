package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * Answer of plan_recommend (also posted on the bus).
 */
public class KeepRecommends implements UnMix {
    private List<KeepMenu> recommend;

    public List<KeepMenu> getRecommend() {
        return recommend;
    }
}
