// Stand-in for the picture-book actions of the app's HTTP API server: Disney shelf and its zips, guided-reading shelf, encoded books, read stars.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Actions used by the picbook shelves, DsnBookUi, BookDetailActivity, BookCompleteActivity. Catalogue:
 * data/picbook_disney.json (category id -> books {id, title}) and data/picbook_guided.json (level ->
 * books {id, title, author, pages, enable_read, enable_play}). Files: dsn_cover_<id>.png,
 * dsn_book_<id>.zip (three page images), jz_cover_<id>.png, <id>_page_<n>.png and <id>_page_<n>.mp3.
 */
public class PicbookActions {
    static final int DSN_PAGE_SIZE = 4;
    static final int READ_STARS = 3;

    static void register(ApiServer s) {
        // dsn_book_<id>.zip: the unzipped book the EPUB reader stand-in shows.
        Media.onZip("dsn_book_", name -> {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (int i = 1; i <= 3; i++) {
                entries.put("OEBPS/images/page_" + i + ".png", Media.image(name + i, "png"));
            }
            return entries;
        });

        // DSN_BookShelfActivity: GET /app action=disney_book_list category_id p -> DSNBooks.
        s.on("/app", "disney_book_list", c -> {
            JsonElement category = Store.data("picbook_disney.json").getAsJsonObject().get(c.param("category_id"));
            List<Map<String, Object>> books = new ArrayList<>();
            if (category != null) {
                for (JsonElement e : category.getAsJsonArray()) {
                    int id = e.getAsJsonObject().get("id").getAsInt();
                    String zip = "dsn_book_" + id + ".zip";
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("id", id);
                    b.put("title", e.getAsJsonObject().get("title").getAsString());
                    b.put("pic", c.fileUrl("dsn_cover_" + id + ".png"));
                    b.put("down_url", c.fileUrl(zip));
                    b.put("file_md5", Media.md5(zip));
                    books.add(b);
                }
            }
            return ApiServer.page(books, c.intParam("p", 1), DSN_PAGE_SIZE, "books");
        });

        // DsnBookUi: GET /app action=download_disney_book id -> DSNBookDownloadUrl.
        s.on("/app", "download_disney_book", c -> {
            int id = c.intParam("id", 0);
            if (disneyBook(id) == null) {
                throw new ApiError(1, "book not found");
            }
            String zip = "dsn_book_" + id + ".zip";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("download_url", c.fileUrl(zip));
            m.put("file_md5", Media.md5(zip));
            return m;
        });

        // JZ_BookShelfActivity: GET /app action=app_index level cat=1 -> JZBooks.
        s.on("/app", "app_index", c -> {
            JsonElement level = Store.data("picbook_guided.json").getAsJsonObject().get(c.param("level"));
            List<Map<String, Object>> books = new ArrayList<>();
            if (level != null) {
                for (JsonElement e : level.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String id = o.get("id").getAsString();
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("id", id);
                    b.put("title", o.get("title").getAsString());
                    b.put("author", o.get("author").getAsString());
                    b.put("cover", c.fileUrl("jz_cover_" + id + ".png"));
                    b.put("enable_read", o.has("enable_read") && o.get("enable_read").getAsBoolean());
                    b.put("enable_play", o.has("enable_play") && o.get("enable_play").getAsBoolean());
                    books.add(b);
                }
            }
            return Collections.singletonMap("books", books);
        });

        // BookDetailActivity: GET /app/book action=get_book book -> RawBook {book_encoded, nonce}.
        s.on("/app/book", "get_book", c -> {
            JsonObject o = guidedBook(c.param("book"));
            if (o == null) {
                throw new ApiError(1, "book not found");
            }
            String id = o.get("id").getAsString();
            List<Map<String, Object>> pages = new ArrayList<>();
            for (int i = 1; i <= o.get("pages").getAsInt(); i++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("page_image", c.fileUrl(id + "_page_" + i + ".png"));
                page.put("sections", Collections.singletonList(
                        Collections.singletonMap("section_audio", c.fileUrl(id + "_page_" + i + ".mp3"))));
                pages.add(page);
            }
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("title", o.get("title").getAsString());
            book.put("book_uid", id);
            book.put("pages", pages);
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("book_encoded", encode(ApiServer.GSON.toJson(book), nonce));
            m.put("nonce", nonce);
            return m;
        });

        // BookCompleteActivity: GET /app action=read_done book -> ReadStar; stars the first time a
        // user finishes a book (added to the user's stars), 0 after that.
        Map<Integer, Set<String>> read = new HashMap<>();
        s.on("/app", "read_done", c -> {
            User u = c.user();
            String book = c.param("book");
            if (guidedBook(book) == null) {
                throw new ApiError(1, "book not found");
            }
            int stars = read.computeIfAbsent(u.user_id, k -> new HashSet<>()).add(book) ? READ_STARS : 0;
            u.stars += stars;
            return Collections.singletonMap("stars", stars);
        });
    }

    /** The app's BookDecoder in reverse: UTF-8 bytes XOR the nonce's bytes in turn, then Base64. */
    static String encode(String json, String nonce) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        byte[] key = nonce.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; key.length > 0 && i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return Base64.getEncoder().encodeToString(data);
    }

    static JsonObject disneyBook(int id) {
        for (Map.Entry<String, JsonElement> cat : Store.data("picbook_disney.json").getAsJsonObject().entrySet()) {
            for (JsonElement e : cat.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonObject guidedBook(String id) {
        for (Map.Entry<String, JsonElement> level : Store.data("picbook_guided.json").getAsJsonObject().entrySet()) {
            for (JsonElement e : level.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
