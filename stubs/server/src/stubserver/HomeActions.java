// Stand-in for the home screen's actions of the app's HTTP API server: daily check-in, keep boat status.
package stubserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** Issue 9's actions (HimiMainActivity); the profile (stu_profile) is in CoreActions. */
public class HomeActions {

    static void register(ApiServer s) {
        // HimiMainActivity: POST /app action=checkin -> CheckInResult. The first check-in of a day
        // adds a reward to claim; checkin_reward_state tells whether any reward waits.
        s.on("/app", "checkin", c -> {
            User u = c.user();
            String today = LocalDate.now().toString();
            if (!u.checkin_days.contains(today)) {
                u.checkin_days.add(today);
                u.checkin_unclaimed++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("checkin_reward_state", u.checkin_unclaimed > 0);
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
