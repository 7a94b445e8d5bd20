/*
 * Holds the parsed plan detail in private fields exposed only through getters. Nested types cover
 * the goods reward, each step with its task names, and each ability. getPlanIntro pulls the
 * description and abilities into a separate PlanIntro holder.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * Answer of plan_detail (also posted on the bus): costs, rewards, steps and the abilities the plan
 * trains.
 */
public class KeepMenuDetail implements UnMix {
    private PlanDetailBean plan_detail;

    public PlanDetailBean getPlan_detail() {
        return plan_detail;
    }

    /** The intro row of the detail list: the plan's description and its abilities. */
    public PlanIntro getPlanIntro() {
        // Needs plan_detail to be present. The ability list is shared rather than copied, so a
        // change made through the intro also shows in the detail.
        PlanIntro intro = new PlanIntro();
        intro.desc = plan_detail.desc;
        intro.abilitys = plan_detail.abilitys;
        return intro;
    }

    /**
     * Built only by getPlanIntro, unlike the other nested types, and not marked UnMix.
     */
    public static class PlanIntro {
        public String desc;
        public List<PlanDetailBean.AbilityBean> abilitys;
    }

    public static class PlanDetailBean implements UnMix {
        private int star_reward;
        private int diamond_reward;
        private GoodsReward goods_reward;
        private int status;
        private int diamond_cost;
        private int star_cost;
        private String share_url;
        private String task_desc;
        /**
         * desc and abilitys have no getters here, so callers reach them only through getPlanIntro.
         */
        private String desc;
        private List<AbilityBean> abilitys;
        private List<StepsBean> all_steps;

        public int getStar_reward() {
            return star_reward;
        }

        public int getDiamond_reward() {
            return diamond_reward;
        }

        public GoodsReward getGoods_reward() {
            return goods_reward;
        }

        public int getStatus() {
            return status;
        }

        public int getDiamond_cost() {
            return diamond_cost;
        }

        public int getStar_cost() {
            return star_cost;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getTask_desc() {
            return task_desc;
        }

        public List<StepsBean> getAll_steps() {
            return all_steps;
        }

        public static class GoodsReward implements UnMix {
            private String image;
            private String name;

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }
        }

        public static class StepsBean implements UnMix {
            private String name;
            private List<String> tasks;

            public String getName() {
                return name;
            }

            public List<String> getTasks() {
                return tasks;
            }
        }

        public static class AbilityBean implements UnMix {
            private String name;
            private int user;
            private int plan;
            private int max;

            public String getName() {
                return name;
            }

            public int getUser() {
                return user;
            }

            public int getPlan() {
                return plan;
            }

            public int getMax() {
                return max;
            }
        }
    }
}
