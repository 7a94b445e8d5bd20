package com.syridex.net;

import d.f;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class HttpExecutor {

    public static void execute(String url, c.a.a.a.b.a.a_2 converter, f callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .a(1000, TimeUnit.MINUTES)
                .b(1000, TimeUnit.MINUTES)
                .c(1000, TimeUnit.MINUTES)
                .c();

        Request request = new Request.Builder()
                .a(url)
                .d();

        c.a.a.a.a.a_2.a(client, converter)
                .a(request)
                .a(callback);
    }
}
