// Stand-in for the home screen's actions of the app's HTTP API server: daily check-in, keep boat status.
package stubserver;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** Actions used by HimiMainActivity; the profile (stu_profile) is in CoreActions. */
public class HomeActions {

    static void register(ApiServer s) {
        // HimiMainActivity: POST /app action=checkin -> CheckInResult. Marks today in the user's
        // check-in week (RewardActions; a new week starts after the seventh day) and tells whether
        // any checked-in day's reward waits to be claimed.
        s.on("/app", "checkin", c -> {
            User u = c.user();
            LocalDate today = LocalDate.now();
            int i = (int) (today.toEpochDay() - LocalDate.parse(u.checkin_start).toEpochDay());
            if (i < 0 || i >= u.checkin.length) {
                u.checkin_start = today.toString();
                u.checkin = new int[u.checkin.length];
                i = 0;
            }
            if (u.checkin[i] == 0) {
                u.checkin[i] = 1;
            }
            boolean waiting = false;
            for (int day : u.checkin) {
                waiting |= day == 1;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("checkin_reward_state", waiting);
            return m;
        });

        // HimiMainActivity: GET /app/plan action=plan_status -> KeepBoatStatus (the running plan, if any).
        // The first of the user's plans that is running (KeepActions' state, KeepMenu status 1).
        s.on("/app/plan", "plan_status", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("has_plan", false);
            for (JsonElement p : KeepActions.plans()) {
                Map<String, Object> plan = KeepActions.menu(c, p.getAsJsonObject());
                if (Integer.valueOf(1).equals(plan.get("status"))) {
                    m.put("has_plan", true);
                    for (String key : new String[]{"name", "finish_step_count", "all_step_count"}) {
                        m.put(key, plan.get(key));
                    }
                    break;
                }
            }
            return m;
        });
    }
}
