package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of rewards (also posted on the bus): the user's stars and diamonds after the reward.
 */
public class ReceiveRewardResult implements UnMix {
    private int user_star;
    private int user_diamond;

    public int getUser_star() {
        return user_star;
    }

    public int getUser_diamond() {
        return user_diamond;
    }
}
