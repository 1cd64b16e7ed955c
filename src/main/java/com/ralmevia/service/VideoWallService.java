/*
 * Runs the app's video live wallpaper and lets an activity choose its video. setLiveWallpaper
 * stores the URL in a private preferences file. Each VideoEngine listens to that file, so a new
 * URL restarts playback while a surface exists. play builds a fresh MediaPlayer on the engine's
 * surface, looped and muted, and starts it once it is prepared. Visibility changes pause and
 * resume the player, and surface or engine teardown releases it.
 */
package com.ralmevia.service;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;

/**
 * The video live wallpaper: plays the chosen wallpaper video, looped and muted, on the home screen.
 * The video's URL is kept in preferences; web URLs play from the video cache.
 */
public class VideoWallService extends WallpaperService {

    private static final String PREFS = "video_wall";
    private static final String KEY_VIDEO_URL = "video_url";

    /**
     * Makes url the live wallpaper's video. When this service already is the live wallpaper it
     * switches to the video at once and answers false; otherwise it opens the system's live
     * wallpaper preview for this service (request code 101) and answers true.
     */
    public static boolean setLiveWallpaper(Activity activity, String url) {
        // The URL is stored before the active check, so whichever way the method returns, the
        // engine reads the new value. apply writes to disk later but updates the in-memory
        // preferences and notifies their listeners.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_VIDEO_URL, url).apply();
        // When this service is already the wallpaper, the running engine's preference listener
        // picks up the change, so no system screen is needed.
        if (!isNotActiveWallpaper(activity)) {
            return false;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, VideoWallService.class));
        activity.startActivityForResult(intent, 101);
        return true;
    }

    /**
     * True when no live wallpaper is set, or when the active one belongs to another package or to
     * another service class of this package.
     */
    public static boolean isNotActiveWallpaper(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info == null || !context.getPackageName().equals(info.getPackageName())
                || !VideoWallService.class.getName().equals(info.getServiceName());
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        private SurfaceHolder holder;
        private MediaPlayer player;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
            play();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // With no player (before the first play, after release, or after a failed play),
            // visibility changes are ignored.
            if (player == null) return;
            if (visible) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Without a surface there is nothing to draw on; onSurfaceCreated plays the stored URL
            // once a surface arrives.
            if (KEY_VIDEO_URL.equals(key) && holder != null) {
                play();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player renders to this surface, so it is released before the surface goes away.
            release();
            this.holder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            release();
            super.onDestroy();
        }

        private void play() {
            // Any previous player is released first, so a URL change never leaves two players on
            // one surface.
            release();
            String url = preferences.getString(KEY_VIDEO_URL, null);
            if (url == null) return;
            // Only http and https URLs go through the video cache proxy; any other string is
            // parsed as a Uri directly.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url = ComicApplication.getVideoCache().getProxyUrl(url, true);
            }
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(VideoWallService.this, Uri.parse(url));
                player.setLooping(true);
                player.setVolume(0, 0);
                // Playback starts from the prepared callback because prepareAsync returns before
                // the source is ready.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (Exception e) {
                Logger.debug("VideoWallService", "play %s failed: %s", url, e);
                release();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
