package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan map (action=plan_map): the plan's steps and their tasks, and the prices of extra time.
 */
public class Plan implements UnMix {
    public PlanDetail plan_detail;
    public StepExtendCost step_extend_cost;
    public ArrayList<TimeExtendCost> plan_extend_cost;

    public static class StepExtendCost implements UnMix {
        public int total_diamonds;
    }

    public static class TimeExtendCost implements UnMix {
        public int diamonds;
        public int days;
    }

    public static class PlanDetail implements UnMix {
        public int scene_island;
        /** Days left. */
        public int time_expired;
        /** Plan end, epoch seconds. */
        public long time_expired_ts;
        public List<Step> all_steps;
        public int user_plan_id;
        public int current_step_index;

        public static class Step implements UnMix {
            public int id;
            /** 0 open, 1 done, 2 expired, 3 locked. */
            public int status;
            public String name;
            public List<Task> tasks;
            public long time_start_ts;
            public long time_expired_ts;

            /** The step's button is found by this tag, so a reloaded step finds it too. */
            @Override
            public boolean equals(Object o) {
                return o instanceof Step && ((Step) o).id == id;
            }

            @Override
            public int hashCode() {
                return id;
            }

            public static class Task implements UnMix {
                public int id;
                /** 0 to do, 1 done. */
                public int status;
                public String name;
                public String resource_id;
                public int island_id;
            }
        }
    }
}
