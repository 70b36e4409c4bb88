package com.telvelor.wot.knowlege.api;

import okhttp3.OkHttpClient;

public class HttpClientFactory {
    /**
     * Each call builds a new client with its own connection pool.
     */
    public static OkHttpClient createClient() {
        return new OkHttpClient();
    }
}
