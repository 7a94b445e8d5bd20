// Stand-in for a user account kept by the app's HTTP API server (in memory, see Store).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One account. Area files may add public fields; only profile() goes to the app. */
public class User {
    public String phone;
    public String password;
    public int user_id;
    public String nickname = "";
    public String photo = "";
    public int photo_id;
    public int stars;
    public int diamonds;
    public int birth_year;
    public List<Integer> buy_avatars = new ArrayList<>();
    /** The check-in week from checkin_start (yyyy-MM-dd): per day 0 not checked in, 1 checked in with its reward waiting, 2 claimed. */
    public String checkin_start = java.time.LocalDate.now().toString();
    public int[] checkin = new int[7];
    /** Goods the user was rewarded, newest first (user_rewards): {id, name, image, date}. */
    public List<Map<String, Object>> rewards = new ArrayList<>();

    /** The profile as the app's Selfinfo bean reads it (stu_profile, signin). */
    public Map<String, Object> profile() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", user_id);
        m.put("nickname", nickname);
        m.put("photo", photo);
        m.put("photo_id", photo_id);
        m.put("stars", stars);
        m.put("diamonds", diamonds);
        m.put("birth_year", birth_year);
        m.put("buy_avatars", buy_avatars);
        return m;
    }
}
