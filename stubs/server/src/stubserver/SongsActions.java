// Stand-in for the songs and cartoons actions of the app's HTTP API server: paged lists and their videos.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Actions used by SongMenuLoader, SongDetailLoader, CartoonListLoader, CartoonDetailLoader.
 * Songs come from data/songs_list.json, cartoons from data/anime_cartoons.json; each has its
 * videos. Lists page with p/has_more (ApiServer.page).
 */
public class SongsActions {

    static final int LIST_PAGE = 3;
    static final int VIDEO_PAGE = 2;

    static void register(ApiServer s) {
        // SongMenuLoader: GET /app action=song_list p -> {songs: [{id, pic, name, video_count}], has_more, p}.
        s.on("/app", "song_list", c -> ApiServer.page(items(c, "songs_list.json", "songs"), c.intParam("p", 0), LIST_PAGE, "songs"));

        // SongDetailLoader: GET /app action=song_detail id p -> {video: [...], has_more, p}.
        s.on("/app", "song_detail", c -> ApiServer.page(videos(c, "songs_list.json", "songs"), c.intParam("p", 0), VIDEO_PAGE, "video"));

        // CartoonListLoader: GET /app action=cartoon_list p -> {cartoons: [{id, pic, name, video_count}], has_more, p}.
        s.on("/app", "cartoon_list", c -> ApiServer.page(items(c, "anime_cartoons.json", "cartoons"), c.intParam("p", 0), LIST_PAGE, "cartoons"));

        // CartoonDetailLoader: GET /app action=cartoon_detail id p -> {video: [...], has_more, p}.
        s.on("/app", "cartoon_detail", c -> ApiServer.page(videos(c, "anime_cartoons.json", "cartoons"), c.intParam("p", 0), VIDEO_PAGE, "video"));
    }

    private static JsonArray all(String file, String key) {
        return Store.data(file).getAsJsonObject().getAsJsonArray(key);
    }

    private static List<Map<String, Object>> items(Call c, String file, String key) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement e : all(file, key)) {
            JsonObject o = e.getAsJsonObject();
            int id = o.get("id").getAsInt();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("pic", c.fileUrl(key + "_" + id + ".png"));
            m.put("name", o.get("name").getAsString());
            m.put("video_count", o.getAsJsonArray("videos").size());
            items.add(m);
        }
        return items;
    }

    private static List<Map<String, Object>> videos(Call c, String file, String key) throws ApiError {
        int id = c.intParam("id", 0);
        for (JsonElement e : all(file, key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsInt() == id) {
                List<Map<String, Object>> videos = new ArrayList<>();
                for (JsonElement v : o.getAsJsonArray("videos")) {
                    JsonObject vo = v.getAsJsonObject();
                    int vid = vo.get("id").getAsInt();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", vid);
                    m.put("name", vo.get("name").getAsString());
                    m.put("pic", c.fileUrl("video_" + vid + ".png"));
                    m.put("play", vo.get("play").getAsString());
                    m.put("play_url", c.fileUrl("video_" + vid + ".mp3"));
                    videos.add(m);
                }
                return videos;
            }
        }
        throw new ApiError(1, "not found");
    }
}
