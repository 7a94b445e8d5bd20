/*
 * Holds one lazily built OkHttpClient whose interceptor adds the User-Agent header, and the
 * session cookie when one is stored, to every call. execute turns an HttpRequest into an OkHttp
 * Request: GET sends the parameters in the query, and POST sends them as a form body. Calls are
 * synchronous, so callers must stay off the main thread.
 */
package com.syridex.base.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client: sends the user-agent line and the session cookie with every request.
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();
    private String userAgent = "syridex.com";
    private OkHttpClient client;

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Each call builds a fresh client with the same timeout for connect, read and write.
     * Synchronized with getOkHttpClient so the two never build at once.
     */
    public synchronized void init(String userAgent, int timeoutMillis) {
        this.userAgent = userAgent;
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder()
                                .header("User-Agent", HttpClient.this.userAgent);
                        // Read on every request rather than at build time, so signing in or out
                        // takes effect without rebuilding the client.
                        String cookie = SessionManager.getCookie();
                        if (cookie != null) {
                            builder.header("Cookie", cookie);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // First use without init gets a 10000 ms timeout and the default user agent.
            init(userAgent, 10000);
        }
        return client;
    }

    public Response execute(HttpRequest request) throws IOException {
        Request.Builder builder = new Request.Builder();
        if ("POST".equals(request.getMethod())) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                // A null value is sent as an empty field, since the form builder needs a string.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            String url = request.getUrl();
            int query = url.indexOf('?');
            // getUrl puts every parameter in the query. The query is cut here so a POST sends them
            // only in the body; any query already in the base url is cut too.
            builder.url(query < 0 ? url : url.substring(0, query)).post(form.build());
        } else {
            builder.url(request.getUrl()).get();
        }
        return execute(builder.build());
    }

    public Response execute(Request request) throws IOException {
        return getOkHttpClient().newCall(request).execute();
    }
}
