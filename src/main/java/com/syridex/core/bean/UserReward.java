package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * A good the user was rewarded (user_rewards answer: {rewards: [...]}).
 */
public class UserReward implements UnMix {
    public int id;
    public String name;
    public String image;
    public String date;

    public static class Rewards implements UnMix {
        public List<UserReward> rewards;
    }
}
