// Stands in for the YouTube Android Player API's YouTubePlayer, which no registry serves: the
// player handed to OnInitializedListener, and the callbacks of YouTubePlayerView.initialize.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video's thumbnail, ready to play. */
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
