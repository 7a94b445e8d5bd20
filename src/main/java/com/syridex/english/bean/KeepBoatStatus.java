package com.syridex.english.bean;

import com.syridex.mark.UnMix;

/**
 * The keep boat on the home screen (planUrl action=plan_status): the plan the user is running,
 * if any, and its progress in steps.
 */
public class KeepBoatStatus implements UnMix {
    public boolean has_plan;
    public String name;
    public int finish_step_count;
    public int all_step_count;
}
