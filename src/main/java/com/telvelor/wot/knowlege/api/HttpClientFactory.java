package com.telvelor.wot.knowlege.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {
    /**
     * When set (e.g. -Dwot.server=http://127.0.0.1:8080), every request goes to that server
     * instead of the host in its URL; path and query stay as they are.
     */
    public static final String SERVER_PROPERTY = "wot.server";

    /**
     * Each call builds a new client with its own connection pool.
     */
    public static OkHttpClient createClient() {
        final HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server == null) {
            return new OkHttpClient();
        }
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }
}
