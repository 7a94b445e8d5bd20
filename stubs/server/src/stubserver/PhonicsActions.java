// Stand-in for the phonics and story audio actions of the app's HTTP API server, and the phonics data zips.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Phonics actions: GET /app phonics_menu (PhonicsMenuActivity) and story_all_episodes [id]
 * (LCX_AudioActivity); /files/phonics_<item id>.zip is the item's data (see the README).
 */
public class PhonicsActions {

    public static void register(ApiServer s) {
        // PhonicsMenuActivity: {items: [{id, name, image, dataUrl}]} from data/phonics_menu.json.
        s.on("/app", "phonics_menu", c -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement e : menu().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                int id = item.get("id").getAsInt();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("name", item.get("name").getAsString());
                m.put("image", c.fileUrl("phonics_item_" + id + ".png"));
                m.put("dataUrl", c.fileUrl("phonics_" + id + ".zip"));
                items.add(m);
            }
            return Collections.singletonMap("items", items);
        });

        // LCX_AudioActivity: {episodes: [{id, name}]} of the story id, or of all stories without one.
        s.on("/app", "story_all_episodes", c -> {
            int id = c.intParam("id", 0);
            JsonArray episodes = new JsonArray();
            for (JsonElement e : Store.data("story_list.json").getAsJsonObject().getAsJsonArray("stories")) {
                JsonObject story = e.getAsJsonObject();
                if (id == 0 || story.get("id").getAsInt() == id) {
                    episodes.addAll(story.getAsJsonArray("episodes"));
                }
            }
            if (episodes.size() == 0) {
                throw new ApiError(1, "story not found");
            }
            JsonObject answer = new JsonObject();
            answer.add("episodes", episodes);
            return answer;
        });

        // phonics_<id>.zip: words.json {words, abcs} with words/<id>.png|.mp3 and
        // letters/<abc>.png|.mp3|_drag.mp3 for the item's words.
        Media.onZip("phonics_", name -> {
            int id = Integer.parseInt(name.substring("phonics_".length(), name.length() - ".zip".length()));
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (JsonElement e : menu().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("id").getAsInt() != id) {
                    continue;
                }
                JsonObject words = new JsonObject();
                words.add("words", item.getAsJsonArray("words"));
                words.add("abcs", menu().getAsJsonArray("abcs"));
                entries.put("words.json", ApiServer.GSON.toJson(words).getBytes(StandardCharsets.UTF_8));
                for (JsonElement w : item.getAsJsonArray("words")) {
                    int wordId = w.getAsJsonObject().get("id").getAsInt();
                    entries.put("words/" + wordId + ".png", Media.bytes("phonics_word_" + wordId + ".png"));
                    entries.put("words/" + wordId + ".mp3", Media.bytes("phonics_word_" + wordId + ".mp3"));
                    for (JsonElement abc : w.getAsJsonObject().getAsJsonArray("abcs")) {
                        String a = abc.getAsString();
                        entries.put("letters/" + a + ".png", Media.bytes("phonics_letter_" + a + ".png"));
                        entries.put("letters/" + a + ".mp3", Media.bytes("phonics_letter_" + a + ".mp3"));
                        entries.put("letters/" + a + "_drag.mp3", Media.bytes("phonics_drag_" + a + ".mp3"));
                    }
                }
            }
            return entries;
        });
    }

    private static JsonObject menu() {
        return Store.data("phonics_menu.json").getAsJsonObject();
    }
}
