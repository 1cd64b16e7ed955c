package com.drateza.comic;

import com.drateza.comic.model.Tag;

import java.util.List;

/**
 * Values the whole app reads at run time.
 *
 * The comic API base URL is a setting: {@link #getApiHost()} returns the value given to
 * {@link #setApiHost(String)}, else the system property {@value #API_HOST_PROPERTY}
 * (e.g. -Dcomic.api.host=http://127.0.0.1:8080/), else {@link #DEFAULT_API_HOST}.
 * The start and the tests point it at the local replacement server on 127.0.0.1.
 * Debug mode (the banner ads) is a setting too: the system property {@value #DEBUG_PROPERTY}
 * (e.g. -Dcomic.debug=true), off by default.
 */
public class AppConfig {

    public static final String API_HOST_PROPERTY = "comic.api.host";
    public static final String DEFAULT_API_HOST = "http://127.0.0.1:8080/";
    public static final String DEBUG_PROPERTY = "comic.debug";

    /* banners are shown only while this is on */
    public static boolean debugMode = Boolean.getBoolean(DEBUG_PROPERTY);
    /* the feature page is in review mode: lists drop their data */
    public static boolean adsEnabled = false;
    /* the feature page offers rewards */
    public static boolean adsLoaded = false;
    /* tags fetched at start */
    public static List<Tag> tags;

    /**
     * volatile, so a host set on one thread is seen by readers on others. Null means no host has
     * been set.
     */
    private static volatile String apiHost;

    /**
     * Base URL of the comic API, ending with "/".
     */
    public static String getApiHost() {
        // The field is copied into a local once, so a concurrent setApiHost(null) between the
        // check and the return cannot make this return null.
        String host = apiHost;
        if (host == null) {
            // The property is read on every call until a host is set.
            host = System.getProperty(API_HOST_PROPERTY, DEFAULT_API_HOST);
        }
        return host;
    }

    /**
     * Points the comic API at another base URL; null goes back to the property or the default.
     */
    public static void setApiHost(String host) {
        apiHost = host;
    }

    /* YouTube Data API key */
    public static class ApiKeyHolder {
        public static String selectedApiKey = "YOUR_YOUTUBE_API_KEY";
    }

    public static final String YOUTUBE_ROOT_URL_PROPERTY = "youtube.root.url";
    private static volatile String youtubeRootUrl;

    /**
     * Root URL of the YouTube Data API (the client adds "youtube/v3/"): the value given to
     * {@link #setYoutubeRootUrl(String)}, else the system property {@value #YOUTUBE_ROOT_URL_PROPERTY},
     * else Google's. The start and the tests point it at the local search replacement.
     */
    public static String getYoutubeRootUrl() {
        // Same single read of the field as in getApiHost.
        String root = youtubeRootUrl;
        if (root == null) {
            root = System.getProperty(YOUTUBE_ROOT_URL_PROPERTY, "https://www.googleapis.com/");
        }
        return root;
    }

    /**
     * Null goes back to the property, or else Google's root.
     */
    public static void setYoutubeRootUrl(String rootUrl) {
        youtubeRootUrl = rootUrl;
    }
}
