package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * Answer of checkin_detail: the days of the check-in week and their rewards.
 */
public class DailyRewards implements UnMix {
    public List<DailyReward> checkin;

    public static class DailyReward implements UnMix {
        public String date;
        /**
         * 0 not checked in, 1 checked in with the reward waiting, 2 reward claimed.
         */
        public int checkin;
        public int stars;
        public int diamonds;
    }
}
