/*
 * Builds a Retrofit APIService for one endpoint URL, sharing a single HTTP client and delivering
 * callbacks on the main thread.
 */
package com.jalrera.starcke.retrofitapi;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Callers pass the whole endpoint URL (ending in "/"); it becomes the base URL and every
 * APIService method posts to "." so the request goes to exactly that URL. Callbacks run on the
 * main thread, as the screens they update need.
 */
public class ApiUtils {

    /**
     * One client serves every APIService built here, so they all share its connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static APIService getAPIService(String fullEndpointUrl) {
        // A new Retrofit is built on every call, and baseUrl rejects a URL that does not end in
        // "/".
        return new Retrofit.Builder()
                .baseUrl(fullEndpointUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }
}
