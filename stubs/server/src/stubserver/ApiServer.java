// Stand-in for the app's HTTP API server (ApiConfig.baseUrl = http://<host>/api/v1.2): JDK HttpServer + Gson on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves /api/v1.2/<path> (GET query or POST form, dispatched on the `action` parameter; "" when
 * absent) in the envelope the app's ApiResponse parses: {code, text, hash, detail} with detail a
 * JSON string and hash its md5 (0 ok, 1 error with text, 1000 not signed in), and /files/<name>
 * (Media). Areas register their actions from the constructor: one class per area with
 * `static void register(ApiServer s)` calling s.on(path, action, handler).
 */
public class ApiServer {
    public static final String API = "/api/v1.2";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Action> actions = new HashMap<>();

    private ApiServer(HttpServer http) {
        this.http = http;
        this.store = new Store(this);
        CoreActions.register(this);
        AccountActions.register(this);
        RewardActions.register(this);
        WordcardActions.register(this);
        SongsActions.register(this);
        PhonicsActions.register(this);
        HomeActions.register(this);
        PicbookActions.register(this);
        KeepActions.register(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's ApiConfig.baseUrl for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers an action; path is relative to /api/v1.2 (e.g. "/app/user"), action "" for paths without one. */
    public void on(String path, String action, Action a) {
        actions.put(path + "?" + action, a);
    }

    /**
     * One page of a list: {listKey: items, has_more, p}. Pages count from 1 (p <= 0 is page 1);
     * the answered p is the next page to ask for, which the app sends back as it is.
     */
    public static <T> Map<String, Object> page(List<T> all, int p, int size, String listKey) {
        int page = Math.max(p, 1);
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(listKey, all.subList(from, to));
        m.put("has_more", to < all.size());
        m.put("p", page + 1);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Media.serve(ex, path.substring(7));
            } else if (path.startsWith(API + "/")) {
                api(ex, path.substring(API.length()).replaceAll("/+$", ""));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away (e.g. a cancelled download)
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        String action = params.containsKey("action") ? params.get("action") : "";
        Action a = actions.get(path + "?" + action);
        Map<String, Object> env = new LinkedHashMap<>();
        String detail = "";
        try {
            if (a == null) {
                throw new ApiError(1, "unknown action " + path + " " + action);
            }
            Object result;
            synchronized (store) {
                result = a.handle(new Call(this, ex, params));
            }
            detail = result == null ? "" : GSON.toJson(result);
            env.put("code", 0);
            env.put("text", "");
        } catch (ApiError e) {
            env.put("code", e.code);
            env.put("text", e.getMessage());
        }
        env.put("hash", detail.isEmpty() ? "" : Media.md5Hex(detail.getBytes(StandardCharsets.UTF_8)));
        env.put("detail", detail);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: port from args[0] (default 8080); prints the base URL. */
    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }
}
