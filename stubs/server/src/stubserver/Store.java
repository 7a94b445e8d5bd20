// Stand-in for the app's HTTP API server's database: in-memory state of one ApiServer, plus catalogue data files.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of one ApiServer. Fields are plain and public: area files add their own state here.
 * Actions run one at a time (ApiServer locks the Store), so plain collections are safe.
 */
public class Store {
    public static final String SEED_PHONE = "13800138000";
    public static final String SEED_PASSWORD = "123456";

    /** Avatar of the config action (the app's Config.Avatar): price 0 = free. */
    public static class Avatar {
        public int id;
        public String url;
        public int price;

        Avatar(int id, String url, int price) {
            this.id = id;
            this.url = url;
            this.price = price;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();      // by phone
    public final Map<String, User> sessions = new ConcurrentHashMap<>();   // by session cookie id
    public final List<Avatar> avatars = new ArrayList<>();
    public int nextUserId = 10001;

    Store(ApiServer s) {
        // Two priced avatars first: the guide screen shows the last six, all free.
        for (int id = 1; id <= 8; id++) {
            avatars.add(new Avatar(id, s.fileUrl("avatar_" + id + ".png"), id == 1 ? 30 : id == 2 ? 60 : 0));
        }
        User u = addUser(SEED_PHONE, SEED_PASSWORD);
        u.nickname = "Tester";
        u.birth_year = 2015;
        u.stars = 120;
        u.diamonds = 50;
        u.photo_id = 3;
        u.photo = avatar(3).url;
        RewardActions.seed(s, u);
    }

    public User addUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.user_id = nextUserId++;
        users.put(phone, u);
        return u;
    }

    public Avatar avatar(int id) {
        for (Avatar a : avatars) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private static final Map<String, JsonElement> DATA = new ConcurrentHashMap<>();

    /** Folder of the catalogue files: system property stub.data, else stubs/server/data (from the project root). */
    public static String dataDir() {
        return System.getProperty("stub.data", "stubs/server/data");
    }

    /** Parsed JSON of dataDir()/fileName, read once. */
    public static JsonElement data(String fileName) {
        return DATA.computeIfAbsent(fileName, f -> {
            try (Reader r = Files.newBufferedReader(Paths.get(dataDir(), f), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(r);
            } catch (IOException e) {
                throw new IllegalStateException("stub data file missing: " + f, e);
            }
        });
    }
}
