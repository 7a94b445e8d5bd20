package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of checkin: whether a check-in reward waits to be claimed.
 */
public class CheckInResult implements UnMix {
    public boolean checkin_reward_state;
}
