package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of extend_plan_step_time and extend_plan_time.
 */
public class ExtendPlanTime implements UnMix {
    public int left_diamond;
    public int time_expired;
}
