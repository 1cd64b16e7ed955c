package com.drateza.comic.api;

/**
 * Selects the API host, the one the settings name (AppConfig.getApiHost()), and gives its
 * ComicService.
 */
public class ApiHostFilter {

    public ComicService select() {
        // A new ApiClient is built on each call, so every call reads the current host setting.
        return new ApiClient().getService();
    }

    public ComicService createService() {
        return select();
    }
}
