// Stand-in for the core actions of the app's HTTP API server: config, profile, phone sign-in/out, story episode details, video play info.
package stubserver;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Actions used by CoreApplication, StartActivity, LoginActivity, SettingsActivity, PlaylistBinder. */
public class CoreActions {

    static void register(ApiServer s) {
        // CoreApplication/LoginActivity: GET /app action=config -> the Config bean.
        s.on("/app", "config", c -> Collections.singletonMap("avatars", c.store.avatars));

        // StartActivity: GET /app action=stu_profile -> Selfinfo, 1000 when not signed in.
        s.on("/app", "stu_profile", c -> c.user().profile());

        // LoginActivity: POST /app/user action=signin identity, password (password_type, utype, campus unused).
        s.on("/app/user", "signin", c -> {
            String phone = c.param("identity");
            User u = phone == null ? null : c.store.users.get(phone);
            if (u == null || !u.password.equals(c.param("password"))) {
                throw new ApiError(1, "手机号或密码错误");
            }
            c.signIn(u);
            return u.profile();
        });

        // SettingsActivity: GET /app/user action=logout.
        s.on("/app/user", "logout", c -> {
            c.signOut();
            return null;
        });

        // PlaylistBinder: GET /app action=story_episode_detail id -> LCXEpisode {episode: {...}}, the
        // episode of that id in the story catalogue.
        s.on("/app", "story_episode_detail", c -> {
            int id = c.intParam("id", 0);
            for (JsonElement story : Store.data("story_list.json").getAsJsonObject().getAsJsonArray("stories")) {
                for (JsonElement episode : story.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (episode.getAsJsonObject().get("id").getAsInt() != id) {
                        continue;
                    }
                    String file = "episode_" + id + ".mp3";
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("id", id);
                    e.put("name", episode.getAsJsonObject().get("name").getAsString());
                    e.put("cover", c.fileUrl("episode_" + id + ".png"));
                    e.put("play_url", c.fileUrl(file));
                    e.put("file_md5", Media.md5(file));
                    return Collections.singletonMap("episode", e);
                }
            }
            throw new ApiError(1, "episode not found");
        });

        // AliyunVideoActivity/HimiVideoActivity_1: GET /app action=video_play_info id, type ->
        // {video_id, play_auth, play_url}; the stand-in players take the file url as the play auth.
        s.on("/app", "video_play_info", c -> {
            int id = c.intParam("id", -1);
            int type = c.intParam("type", -1);
            if (id < 0 || type < 0) {
                throw new ApiError(1, "video not found");
            }
            String url = c.fileUrl("video_" + type + "_" + id + ".mp3");
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("video_id", "v" + type + "_" + id);
            v.put("play_auth", url);
            v.put("play_url", url);
            return v;
        });
    }
}
