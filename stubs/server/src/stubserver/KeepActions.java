// Stand-in for the plan ("keep") actions of the app's HTTP API server: plan list and detail, claim,
// scene, plan map and task data, task completion, extra time, rewards and recommendations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Actions used by keep.plan.*, keep.activity.*. Plans come from data/keep_plans.json; each user
 * gets their own copy of a plan's state the first time it is asked for, starting at the file's
 * status. Step ids are plan id * 10 + step number; user_plan_id is the plan id.
 */
public class KeepActions {
    /** Plan extension offers: {days, diamonds}. */
    static final int[][] EXTEND = {{3, 10}, {7, 20}};

    /** One user's state of one plan (status as KeepMenu: 0 unclaimed, 1 running, 2 done, 3 expired, 5 rewarded). */
    static class UserPlan {
        int status;
        int scene;
        int daysLeft;
        long endTs;
        int[] stepStatus; // 0 open, 1 done, 2 expired, 3 locked
        long[] stepEndTs;
        final Set<Integer> doneTasks = new HashSet<>();
    }

    private static final Map<User, Map<Integer, UserPlan>> STATE = new WeakHashMap<>();

    static void register(ApiServer s) {
        Media.onZip("keep_book_", name -> Collections.singletonMap("page_1.png", Media.bytes("page_" + name + ".png")));

        s.on("/app/plan", "all_plan", c -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement p : plans()) {
                list.add(menu(c, p.getAsJsonObject()));
            }
            return list;
        });

        s.on("/app/plan", "plan_detail", c -> {
            JsonObject p = plan(c.intParam("plan_id", 0));
            UserPlan up = state(c.user(), p);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("star_reward", intOf(p, "star_reward"));
            d.put("diamond_reward", intOf(p, "diamond_reward"));
            Map<String, Object> goods = new LinkedHashMap<>();
            goods.put("image", c.fileUrl("keep_goods_" + intOf(p, "id") + ".png"));
            goods.put("name", p.get("goods").getAsString());
            d.put("goods_reward", goods);
            d.put("status", up.status);
            d.put("diamond_cost", intOf(p, "diamond_cost"));
            d.put("star_cost", intOf(p, "star_cost"));
            d.put("share_url", "http://127.0.0.1/share/plan/" + intOf(p, "id"));
            d.put("task_desc", p.get("task_desc").getAsString());
            d.put("desc", p.get("desc").getAsString());
            d.put("abilitys", p.get("abilitys"));
            List<Object> steps = new ArrayList<>();
            for (JsonElement st : p.getAsJsonArray("steps")) {
                List<String> tasks = new ArrayList<>();
                for (JsonElement t : st.getAsJsonObject().getAsJsonArray("tasks")) {
                    tasks.add(t.getAsJsonObject().get("name").getAsString());
                }
                Map<String, Object> step = new LinkedHashMap<>();
                step.put("name", st.getAsJsonObject().get("name").getAsString());
                step.put("tasks", tasks);
                steps.add(step);
            }
            d.put("all_steps", steps);
            return Collections.singletonMap("plan_detail", d);
        });

        s.on("/app/plan", "receive_plan", c -> {
            User u = c.user();
            JsonObject p = plan(c.intParam("plan_id", 0));
            UserPlan up = state(u, p);
            if (up.status == 1) {
                throw new ApiError(1, "计划已在进行中");
            }
            if (intOf(p, "diamond_cost") > u.diamonds) {
                throw new ApiError(1, "钻石不足");
            }
            if (intOf(p, "star_cost") > u.stars) {
                throw new ApiError(1, "金币不足");
            }
            u.diamonds -= intOf(p, "diamond_cost");
            u.stars -= intOf(p, "star_cost");
            start(up, p, false);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("open_scene", p.get("open_scene"));
            r.put("left_diamonds", u.diamonds);
            r.put("left_stars", u.stars);
            return r;
        });

        s.on("/app/plan", "change_plan_scene", c -> {
            UserPlan up = state(c.user(), plan(c.intParam("plan_id", 0)));
            up.scene = c.intParam("island", up.scene);
            return null;
        });

        // KeepActivity asks for the map on /app (himiUrl).
        s.on("/app", "plan_map", c -> {
            JsonObject p = plan(c.intParam("plan_id", 0));
            UserPlan up = state(c.user(), p);
            JsonArray steps = p.getAsJsonArray("steps");
            List<Object> all = new ArrayList<>();
            int current = -1;
            for (int n = 0; n < steps.size(); n++) {
                List<Object> tasks = new ArrayList<>();
                for (JsonElement e : steps.get(n).getAsJsonObject().getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    Map<String, Object> task = new LinkedHashMap<>();
                    task.put("id", intOf(t, "id"));
                    task.put("status", up.doneTasks.contains(intOf(t, "id")) ? 1 : 0);
                    task.put("name", t.get("name").getAsString());
                    task.put("resource_id", t.get("resource_id").getAsString());
                    task.put("island_id", intOf(t, "island_id"));
                    tasks.add(task);
                }
                Map<String, Object> step = new LinkedHashMap<>();
                step.put("id", intOf(p, "id") * 10 + n + 1);
                step.put("status", up.stepStatus[n]);
                step.put("name", steps.get(n).getAsJsonObject().get("name").getAsString());
                step.put("tasks", tasks);
                step.put("time_start_ts", 0);
                step.put("time_expired_ts", up.stepEndTs[n]);
                all.add(step);
                if (current < 0 && up.stepStatus[n] != 1) {
                    current = n;
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("scene_island", up.scene);
            d.put("time_expired", up.daysLeft);
            d.put("time_expired_ts", up.endTs);
            d.put("all_steps", all);
            d.put("user_plan_id", intOf(p, "id"));
            d.put("current_step_index", Math.max(current, 0));
            List<Object> costs = new ArrayList<>();
            for (int[] e : EXTEND) {
                Map<String, Object> cost = new LinkedHashMap<>();
                cost.put("days", e[0]);
                cost.put("diamonds", e[1]);
                costs.add(cost);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("plan_detail", d);
            r.put("step_extend_cost", Collections.singletonMap("total_diamonds", stepCost(p)));
            r.put("plan_extend_cost", costs);
            return r;
        });

        s.on("/app/plan", "task_data", c -> {
            c.user();
            JsonObject t = task(c.intParam("task_id", 0));
            String res = t.get("resource_id").getAsString();
            String name = t.get("name").getAsString();
            Map<String, Object> r = new LinkedHashMap<>();
            switch (intOf(t, "island_id")) {
                case 2:
                case 9:
                    String zip = "keep_book_" + res + ".zip";
                    r.put("download_url", c.fileUrl(zip) + "?v=1");
                    r.put("file_md5", Media.md5(zip));
                    r.put("book_name", name);
                    return r;
                case 3:
                case 4:
                    r.put("id", Integer.parseInt(res));
                    r.put("name", name);
                    r.put("play", intOf(t, "island_id") == 3 ? "web_player" : "aliyun_player");
                    r.put("play_url", c.fileUrl("video_" + intOf(t, "island_id") + "_" + res + ".mp3"));
                    return r;
                case 8:
                    r.put("id", Integer.parseInt(res));
                    r.put("name", name);
                    r.put("dataUrl", c.fileUrl("phonics_" + res + ".zip")); // PhonicsActions' data zip
                    return r;
                default:
                    throw new ApiError(1, "task has no data");
            }
        });

        s.on("/app/plan", "done_task", c -> {
            JsonObject p = plan(c.intParam("user_plan_id", 0));
            UserPlan up = state(c.user(), p);
            JsonArray steps = p.getAsJsonArray("steps");
            int n = c.intParam("step_id", 0) - intOf(p, "id") * 10 - 1;
            if (up.status != 1 || n < 0 || n >= steps.size() || up.stepStatus[n] != 0) {
                throw new ApiError(1, "该步骤未开放");
            }
            boolean all = true;
            for (JsonElement e : steps.get(n).getAsJsonObject().getAsJsonArray("tasks")) {
                int id = intOf(e.getAsJsonObject(), "id");
                if (id == c.intParam("task_id", 0)) {
                    up.doneTasks.add(id);
                }
                all &= up.doneTasks.contains(id);
            }
            int next = 0;
            if (all) {
                up.stepStatus[n] = 1;
                if (n + 1 < steps.size()) {
                    up.stepStatus[n + 1] = 0;
                    next = intOf(p, "id") * 10 + n + 2;
                } else {
                    up.status = 2;
                }
            }
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("id", c.intParam("step_id", 0));
            step.put("status", up.stepStatus[n]);
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("status", up.status == 2);
            plan.put("next_step_id", next);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("step", step);
            r.put("plan", plan);
            return r;
        });

        s.on("/app/plan", "extend_plan_step_time", c -> {
            User u = c.user();
            JsonObject p = plan(c.intParam("plan_id", 0));
            UserPlan up = state(u, p);
            int n = -1;
            for (int k = 0; k < up.stepStatus.length && n < 0; k++) {
                if (up.stepStatus[k] == 2 || (up.stepStatus[k] == 3 && (k == 0 || up.stepStatus[k - 1] == 1))) {
                    n = k;
                }
            }
            if (n < 0) {
                throw new ApiError(1, "没有需要续期的步骤");
            }
            pay(u, stepCost(p));
            up.stepStatus[n] = 0;
            up.stepEndTs[n] = 0;
            return extended(u, up);
        });

        s.on("/app/plan", "extend_plan_time", c -> {
            User u = c.user();
            UserPlan up = state(u, plan(c.intParam("plan_id", 0)));
            int days = c.intParam("extend_days", 0);
            int cost = -1;
            for (int[] e : EXTEND) {
                if (e[0] == days) {
                    cost = e[1];
                }
            }
            if (cost < 0) {
                throw new ApiError(1, "续期天数错误");
            }
            pay(u, cost);
            up.daysLeft += days;
            up.endTs = Math.max(up.endTs, now()) + days * 86400L;
            return extended(u, up);
        });

        s.on("/app/plan", "rewards", c -> {
            User u = c.user();
            JsonObject p = plan(c.intParam("plan_id", 0));
            UserPlan up = state(u, p);
            if (up.status != 2) {
                throw new ApiError(1, "计划还没有完成");
            }
            u.stars += intOf(p, "star_reward");
            u.diamonds += intOf(p, "diamond_reward");
            up.status = 5;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("user_star", u.stars);
            r.put("user_diamond", u.diamonds);
            return r;
        });

        s.on("/app/plan", "plan_recommend", c -> {
            int id = c.intParam("plan_id", 0);
            List<Object> list = new ArrayList<>();
            for (JsonElement e : plans()) {
                JsonObject p = e.getAsJsonObject();
                if (intOf(p, "id") != id && state(c.user(), p).status == 0 && list.size() < 3) {
                    list.add(menu(c, p));
                }
            }
            return Collections.singletonMap("recommend", list);
        });
    }

    static JsonArray plans() {
        return Store.data("keep_plans.json").getAsJsonArray();
    }

    static JsonObject plan(int id) throws ApiError {
        for (JsonElement e : plans()) {
            if (intOf(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(1, "计划不存在");
    }

    static JsonObject task(int id) throws ApiError {
        for (JsonElement p : plans()) {
            for (JsonElement st : p.getAsJsonObject().getAsJsonArray("steps")) {
                for (JsonElement t : st.getAsJsonObject().getAsJsonArray("tasks")) {
                    if (intOf(t.getAsJsonObject(), "id") == id) {
                        return t.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiError(1, "任务不存在");
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static int stepCost(JsonObject p) {
        return p.has("step_extend_diamonds") ? intOf(p, "step_extend_diamonds") : 5;
    }

    static void pay(User u, int diamonds) throws ApiError {
        if (diamonds > u.diamonds) {
            throw new ApiError(1, "钻石不足");
        }
        u.diamonds -= diamonds;
    }

    static Map<String, Object> extended(User u, UserPlan up) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("left_diamond", u.diamonds);
        r.put("time_expired", up.daysLeft);
        return r;
    }

    /** The user's state of the plan, made from the file's status the first time. */
    static UserPlan state(User u, JsonObject p) {
        synchronized (STATE) {
            Map<Integer, UserPlan> plans = STATE.computeIfAbsent(u, k -> new HashMap<>());
            UserPlan up = plans.get(intOf(p, "id"));
            if (up == null) {
                up = new UserPlan();
                up.scene = p.getAsJsonArray("open_scene").get(0).getAsInt();
                start(up, p, true);
                plans.put(intOf(p, "id"), up);
            }
            return up;
        }
    }

    /** A plan just claimed (or, first time, in the file's status): step 1 open, the rest locked. */
    static void start(UserPlan up, JsonObject p, boolean fromFile) {
        int n = p.getAsJsonArray("steps").size();
        up.status = fromFile ? intOf(p, "status") : 1;
        up.stepStatus = new int[n];
        up.stepEndTs = new long[n];
        up.doneTasks.clear();
        for (int k = 0; k < n; k++) {
            up.stepStatus[k] = up.status == 2 || up.status == 5 ? 1 : up.status == 3 ? 2 : k == 0 && up.status == 1 ? 0 : 3;
        }
        JsonObject first = p.getAsJsonArray("steps").get(0).getAsJsonObject();
        if (up.status == 1 && first.has("expired")) {
            up.stepStatus[0] = 2;
            up.stepEndTs[0] = now() - 60;
        }
        up.daysLeft = p.has("days_left") ? intOf(p, "days_left") : intOf(p, "time_limit");
        up.endTs = up.daysLeft > 0 ? now() + up.daysLeft * 86400L : p.has("days_left") ? now() + 3600 : 0;
    }

    static Map<String, Object> menu(Call c, JsonObject p) throws ApiError {
        UserPlan up = state(c.user(), p);
        int finished = 0;
        for (int st : up.stepStatus) {
            finished += st == 1 ? 1 : 0;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", intOf(p, "id"));
        m.put("name", p.get("name").getAsString());
        m.put("desc", p.get("desc").getAsString());
        m.put("all_step_count", up.stepStatus.length);
        m.put("finish_step_count", finished);
        m.put("time_limit", intOf(p, "time_limit"));
        m.put("diamond_reward", intOf(p, "diamond_reward"));
        m.put("star_reward", intOf(p, "star_reward"));
        m.put("status", up.status);
        m.put("goods_reward", c.fileUrl("keep_goods_" + intOf(p, "id") + ".png"));
        m.put("goods_reward_name", p.get("goods").getAsString());
        m.put("limit_type", intOf(p, "limit_type"));
        m.put("icon", c.fileUrl("keep_icon_" + intOf(p, "id") + ".png"));
        return m;
    }
}
