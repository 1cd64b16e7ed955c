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
import com.drateza.comic.common.AdBlocker;
import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b_2;
import com.google.android.youtube.player.c_2;
import com.google.android.youtube.player.d_2;

public class YoutubePlayerActivity extends b_2 implements d_2.a_2 {
    private static final String TAG = "YoutubePlayerActivity";

    String videoId;

    YouTubePlayerView playerView;


    private AdController adView;
    private ViewGroup bannerContainer;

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
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiFlags);
                }
            });
        }
    }

    @Override
    public void a(d_2.b_2 provider, c_2 result) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(d_2.b_2 provider, d_2 player, boolean wasRestored) {
        if (!wasRestored) {
            player.a(videoId);
        }
    }

    protected void reapplyImmersiveMode(boolean hasFocus) {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        this.bannerContainer = (ViewGroup) findViewById(R.id.banner_container);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        videoId = getIntent().getStringExtra("VIDEO_ID");

        playerView.a(AppConfig.ApiKeys.selectedApiKey, this);
        enableImmersiveMode();
        if (!AdBlocker.isBlocked() && AppConfig.debugMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                adView = new MediaAdView(this, adLoaded -> {
                    Logger.debug(TAG, "Medialib ad load = %s", adLoaded);
                    if (!adLoaded || AdBlocker.isBlocked() || !AppConfig.debugMode) {
                        bannerContainer.setVisibility(View.GONE);
                    } else {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
                bannerContainer.addView(adView.getView());
            } else {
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
        if (adView != null && !AdBlocker.isBlocked() && AppConfig.debugMode) {
            adView.setActive(true);
            adView.setAdVisible(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        reapplyImmersiveMode(hasFocus);
    }
}
