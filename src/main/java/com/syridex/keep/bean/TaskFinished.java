package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

/**
 * Answer of done_task: the step's new status and whether the plan is done or which step is next.
 */
public class TaskFinished implements UnMix {
    public StepState step;
    public PlanState plan;

    public static class StepState implements UnMix {
        public int id;
        public int status;
    }

    public static class PlanState implements UnMix {
        public boolean status;
        public int next_step_id;
    }
}
