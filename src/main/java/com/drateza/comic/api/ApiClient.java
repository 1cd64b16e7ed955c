package com.drateza.comic.api;

import com.drateza.comic.AppConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ComicService for the API base URL setting (AppConfig.getApiHost()), read when the
 * client is made. All clients share one OkHttpClient.
 */
public class ApiClient {
    /**
     * Shared by every ApiClient, so connections and threads are pooled only once.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final ComicService service;

    public ApiClient() {
        // The host is read only here, so a later setApiHost affects only clients built afterwards.
        // Retrofit rejects a base URL that does not end with "/".
        service = new Retrofit.Builder()
                .baseUrl(AppConfig.getApiHost())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ComicService.class);
    }

    public ComicService getService() {
        return service;
    }
}
