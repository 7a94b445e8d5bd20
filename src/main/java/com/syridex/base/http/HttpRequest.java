/*
 * Collects a method, a base url and ordered string parameters, and renders the url with those
 * parameters appended as a query. HttpClient reads the method, url and parameters to build the
 * real call.
 */
package com.syridex.base.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    private final String method;
    private final String url;
    /**
     * Insertion order fixes the order in the query; putting a key again replaces its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static HttpRequest create(String method, String url) {
        return new HttpRequest(method, url);
    }

    /**
     * Takes keys and values in turn: addParams("action", "config", "p", "1").
     */
    public HttpRequest addParams(String... keyValues) {
        // Pairs are read two at a time and an odd trailing key is dropped: ("a", "1", "b") adds
        // only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return this;
    }

    public HttpRequest putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The url with every parameter in its query, for GET and POST alike.
     */
    public String getUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Uri.Builder encodes each key and value and appends them after any query the base url
            // already has.
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
