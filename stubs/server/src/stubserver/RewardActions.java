// Stand-in for the reward and shop actions of the app's HTTP API server: the check-in week and its claims, the user's rewarded goods, the diamond shop (answers unpaid).
package stubserver;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Reward and shop actions (DailyRewardsActivity/DailyRewardView, RewardsActivity, ProductsActivity). */
public class RewardActions {

    /** The seeded user: a week begun two days ago, day 1 claimed, days 2 and 3 waiting; two goods. */
    public static void seed(ApiServer s, User u) {
        u.checkin_start = LocalDate.now().minusDays(2).toString();
        u.checkin = new int[]{2, 1, 1, 0, 0, 0, 0};
        u.rewards.add(good(2, "恐龙玩偶", s.fileUrl("reward_2.png"), LocalDate.now().minusDays(1)));
        u.rewards.add(good(1, "小熊贴纸", s.fileUrl("reward_1.png"), LocalDate.now().minusDays(5)));
    }

    static Map<String, Object> good(int id, String name, String image, LocalDate date) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("image", image);
        m.put("date", date.toString());
        return m;
    }

    /** Day i's reward: 10 stars more each day, and as many diamonds as the day's number. */
    static int stars(int i) {
        return 10 * (i + 1);
    }

    static int diamonds(int i) {
        return i + 1;
    }

    static void register(ApiServer s) {
        // GET /app action=checkin_detail -> {checkin: [{date, checkin, stars, diamonds} x 7]}.
        s.on("/app", "checkin_detail", c -> {
            User u = c.user();
            LocalDate start = LocalDate.parse(u.checkin_start);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int i = 0; i < u.checkin.length; i++) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("date", start.plusDays(i).toString());
                d.put("checkin", u.checkin[i]);
                d.put("stars", stars(i));
                d.put("diamonds", diamonds(i));
                days.add(d);
            }
            return Collections.singletonMap("checkin", days);
        });

        // POST /app action=checkin_reward date: claims a checked-in day's reward -> the profile.
        s.on("/app", "checkin_reward", c -> {
            User u = c.user();
            int i = -1;
            try {
                i = (int) (LocalDate.parse(c.param("date")).toEpochDay() - LocalDate.parse(u.checkin_start).toEpochDay());
            } catch (RuntimeException e) {
                // not a date: no such day
            }
            if (i < 0 || i >= u.checkin.length || u.checkin[i] == 0) {
                throw new ApiError(1, "这一天还没有签到");
            }
            if (u.checkin[i] == 2) {
                throw new ApiError(1, "奖励已领取");
            }
            u.checkin[i] = 2;
            u.stars += stars(i);
            u.diamonds += diamonds(i);
            return u.profile();
        });

        // GET /app action=user_rewards -> {rewards: [...]}, newest first.
        s.on("/app", "user_rewards", c -> Collections.singletonMap("rewards", c.user().rewards));

        // GET /android/prebuy/app_diamonds -> {products: [{id, name, diamonds, price}]}.
        s.on("/android/prebuy/app_diamonds", "", c -> {
            c.user();
            return Collections.singletonMap("products", Store.data("core_products.json"));
        });

        // POST /android/buy/app_diamonds product_id, count, pay_type, appid -> an order, never paid here.
        s.on("/android/buy/app_diamonds", "", c -> {
            User u = c.user();
            boolean found = false;
            for (JsonElement p : Store.data("core_products.json").getAsJsonArray()) {
                found |= p.getAsJsonObject().get("id").getAsInt() == c.intParam("product_id", 0);
            }
            if (!found) {
                throw new ApiError(1, "商品不存在");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", UUID.randomUUID().toString().replace("-", ""));
            order.put("paid", false);
            order.put("diamonds", u.diamonds);
            return order;
        });
    }
}
