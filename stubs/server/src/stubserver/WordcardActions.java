// Stand-in for the word-card actions of the app's HTTP API server: word books, progress per user, chapters of words.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Actions used by WordCard_BookListActivity, WordCard_BookDetailActivity, WordCard_LearnActivity.
 * Books come from data/wordcard_books.json. Per user and book: the learning type (1 study until
 * every word is learned, then 2 review) and the words counted in that type; a chapter is the next
 * chapter_size words from that count, and finishing it advances the count.
 */
public class WordcardActions {

    /** user_id -> book id -> {learning_type, learning_count}. */
    private final Map<Integer, Map<Integer, int[]>> progress = new HashMap<>();

    static void register(ApiServer s) {
        WordcardActions a = new WordcardActions();

        // BookList: GET /app action=word_index -> {books: [{id, image, name}]}.
        s.on("/app", "word_index", c -> {
            List<Map<String, Object>> books = new ArrayList<>();
            for (JsonElement e : books()) {
                JsonObject b = e.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", b.get("id").getAsInt());
                m.put("image", c.fileUrl(b.get("image").getAsString()));
                m.put("name", b.get("name").getAsString());
                books.add(m);
            }
            return Collections.singletonMap("books", books);
        });

        // BookDetail: GET /app action=word_book_index id -> {book: {image, name, word_count}, learning_type, learning_count}.
        s.on("/app", "word_book_index", c -> {
            JsonObject b = book(c);
            int[] p = a.progress(c.user(), b);
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("image", c.fileUrl(b.get("image").getAsString()));
            book.put("name", b.get("name").getAsString());
            book.put("word_count", b.getAsJsonArray("words").size());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("book", book);
            m.put("learning_type", p[0]);
            m.put("learning_count", p[1]);
            return m;
        });

        // LearnActivity: POST /app action=learn_word_book_chapter id -> {words: [...]}, the user's next chapter.
        s.on("/app", "learn_word_book_chapter", c -> {
            JsonObject b = book(c);
            JsonArray all = b.getAsJsonArray("words");
            int[] p = a.progress(c.user(), b);
            int size = Store.data("wordcard_books.json").getAsJsonObject().get("chapter_size").getAsInt();
            List<Map<String, Object>> words = new ArrayList<>();
            for (int i = 0; i < size && i < all.size(); i++) {
                // Review goes round the book again and again.
                int index = (p[1] + i) % all.size();
                if (p[0] == 1 && p[1] + i >= all.size()) {
                    break;
                }
                words.add(word(c, all.get(index).getAsJsonObject()));
            }
            return Collections.singletonMap("words", words);
        });

        // LearnActivity: POST /app action=finish_word_book_chapter id (learning_type) -> advances the count, answers the new progress.
        s.on("/app", "finish_word_book_chapter", c -> {
            JsonObject b = book(c);
            int count = b.getAsJsonArray("words").size();
            int[] p = a.progress(c.user(), b);
            int size = Store.data("wordcard_books.json").getAsJsonObject().get("chapter_size").getAsInt();
            // The user's own type counts, whatever learning_type the app sends.
            p[1] += size;
            if (p[0] == 1 && p[1] >= count) {
                p[0] = 2;
                p[1] = 0;
            }
            // An object, not an empty detail: the app reads the answer as an Object.
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("learning_type", p[0]);
            m.put("learning_count", p[1]);
            return m;
        });
    }

    private static JsonArray books() {
        return Store.data("wordcard_books.json").getAsJsonObject().getAsJsonArray("books");
    }

    private static JsonObject book(Call c) throws ApiError {
        int id = c.intParam("id", 0);
        for (JsonElement e : books()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(1, "单词书不存在");
    }

    private int[] progress(User u, JsonObject book) {
        Map<Integer, int[]> books = progress.computeIfAbsent(u.user_id, k -> new HashMap<>());
        return books.computeIfAbsent(book.get("id").getAsInt(), k -> new int[]{1, 0});
    }

    private static Map<String, Object> word(Call c, JsonObject w) {
        String en = w.get("name_en").getAsString();
        List<Map<String, Object>> options = new ArrayList<>();
        JsonArray texts = w.getAsJsonArray("options");
        for (int i = 0; i < texts.size(); i++) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("text", texts.get(i).getAsString());
            o.put("is_answer", i == w.get("answer").getAsInt());
            options.add(o);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("image", c.fileUrl("word_" + en + ".png"));
        m.put("name_en", en);
        m.put("name_cn", w.get("name_cn").getAsString());
        m.put("audio", c.fileUrl("word_" + en + ".mp3"));
        m.put("quiz", Collections.singletonMap("options", options));
        return m;
    }
}
