/*
 * Full-screen player for one YouTube video, named by the "VIDEO_ID" extra and built on the YouTube
 * Player API base activity. The player is initialized with the configured API key and this
 * activity as its listener, which cues the video once it is ready. Immersive mode is set in
 * onCreate and reapplied when the window regains focus. An optional banner ad follows the activity
 * through pause, resume and destroy.
 */
package com.drateza.comic.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drateza.comic.AppConfig;
import com.drateza.comic.ad.AdController;
import com.drateza.comic.ad.EmptyAd;
import com.drateza.comic.ad.MediaAdView;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = "YoutubePlayerActivity";

    /**
     * Read from the intent in onCreate, before initialize is called.
     */
    String videoId;

    YouTubePlayerView playerView;


    /**
     * Stays null unless ads are allowed in onCreate, and every lifecycle method checks it.
     */
    private AdController adView;
    private ViewGroup bannerContainer;

    /**
     * Stored by enableImmersiveMode and reused by reapplyImmersiveMode. It stays 0 until then, so
     * no flags are reapplied before that call.
     */
    private int sdkVersion;
    // Sticky immersive fullscreen: hides the status and navigation bars
    final int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    protected void enableImmersiveMode() {
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            final View decorView = getWindow().getDecorView();
            // Whenever the fullscreen flag is found cleared, for example after the bars are
            // revealed, the full set of flags is applied again.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiFlags);
                }
            });
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state; otherwise the video is cued, which loads it
        // without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    protected void reapplyImmersiveMode(boolean hasFocus) {
        // Acts only when focus is gained; losing focus leaves the flags as they are.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        this.bannerContainer = findViewById(R.id.banner_container);
        playerView = findViewById(R.id.youtube_player_view);
        videoId = getIntent().getStringExtra("VIDEO_ID");

        playerView.initialize(AppConfig.ApiKeyHolder.selectedApiKey, this);
        enableImmersiveMode();
        // The banner is built only when ads are not blocked and AppConfig.debugMode is on.
        if (!AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                adView = new MediaAdView(this, adLoaded -> {
                    Logger.debug(TAG, "Medialib ad load = %s", adLoaded);
                    // The callback checks both conditions again, so the banner is hidden if the ad
                    // failed or ads were blocked in the meantime.
                    if (!adLoaded || AdBlocker.isAdsBlocked() || !AppConfig.debugMode) {
                        bannerContainer.setVisibility(View.GONE);
                    } else {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
                bannerContainer.addView(adView.getView());
            } else {
                // Below KitKat, an EmptyAd fills the field and nothing is added to the container.
                adView = new EmptyAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and refresh run only while ads are still allowed; pause and destroy run whenever
        // an ad exists.
        if (adView != null && !AdBlocker.isAdsBlocked() && AppConfig.debugMode) {
            adView.resume(true);
            adView.refresh(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        reapplyImmersiveMode(hasFocus);
    }
}
