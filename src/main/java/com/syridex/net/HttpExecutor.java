/*
 * Starts an asynchronous GET download of a URL with progress reporting. Each call builds a new
 * OkHttp client, passes it with the listener through ProgressHelper, and enqueues the request.
 * OkHttp delivers the result to callback on its own dispatcher thread.
 */
package com.syridex.net;

import okhttp.progress.ProgressHelper;
import okhttp.progress.ProgressListener;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class HttpExecutor {

    public static void execute(String url, ProgressListener listener, Callback callback) {
        // Timeouts of 1000 minutes each let long downloads run almost without limit; each call
        // builds a separate client with its own connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MINUTES)
                .readTimeout(1000, TimeUnit.MINUTES)
                .writeTimeout(1000, TimeUnit.MINUTES)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        ProgressHelper.addProgress(client, listener)
                .newCall(request)
                .enqueue(callback);
    }
}
