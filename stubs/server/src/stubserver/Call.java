// Stand-in for one request to the app's HTTP API server: its parameters, session cookie and answer headers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** One API request as an Action sees it. Parameters merge the query string and the form body. */
public class Call {
    public final ApiServer server;
    public final Store store;
    public final HttpExchange exchange;
    public final Map<String, String> params;

    Call(ApiServer server, HttpExchange exchange, Map<String, String> params) {
        this.server = server;
        this.store = server.store;
        this.exchange = exchange;
        this.params = params;
    }

    /** The parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The session id from the Cookie header ("session=<id>"), or null. */
    public String sessionId() {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("session=")) {
                        return p.substring(8);
                    }
                }
            }
        }
        return null;
    }

    /** The signed-in user, else ApiError 1000. */
    public User user() throws ApiError {
        String id = sessionId();
        User u = id == null ? null : store.sessions.get(id);
        if (u == null) {
            throw new ApiError(1000, "请先登录");
        }
        return u;
    }

    /** Starts a new session for u and sends its cookie. */
    public void signIn(User u) {
        String id = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(id, u);
        exchange.getResponseHeaders().set("Set-Cookie", "session=" + id + "; Path=/");
    }

    public void signOut() {
        String id = sessionId();
        if (id != null) {
            store.sessions.remove(id);
        }
    }

    /** Absolute URL of a generated file (see Media). */
    public String fileUrl(String name) {
        return server.fileUrl(name);
    }
}
