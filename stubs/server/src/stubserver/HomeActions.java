// Stand-in for the home screen's actions of the app's HTTP API server: daily check-in, keep boat status.
package stubserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 9's actions (HimiMainActivity); the profile (stu_profile) is in CoreActions. */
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
        s.on("/app/plan", "plan_status", c -> {
            c.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("has_plan", false);
            return m;
        });
    }
}
