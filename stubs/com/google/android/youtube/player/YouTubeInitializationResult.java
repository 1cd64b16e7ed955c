// Stands in for the YouTube Android Player API's YouTubeInitializationResult, which no registry
// serves: why a player could not be set up.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The library's enum has more results, such as SUCCESS and SERVICE_MISSING; only this one
     * exists here.
     */
    DEVELOPER_KEY_INVALID
}
