package com.drateza.comic;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.log.Logger;
import com.drateza.comic.service.DownloadService;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The application: opens the database and the image pipeline at start and holds what every screen
 * shares.
 */
public class ComicApplication extends Application {
    private static final String TAG = "ComicApplication";

    public static ComicApplication instance;
    public static int screenWidth;
    public static int screenHeight;
    /* pages with more pixels than the screen are decoded at screen size */
    public static int pixelCount;

    private static HttpProxyCacheServer videoCache;

    private DownloadService.DownloadBinder downloadBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because AdBlocker, ComicLoader and getVideoCache read
        // instance.
        instance = this;
        screenWidth = AppUtils.getScreenWidth(this);
        screenHeight = AppUtils.getScreenHeight(this);
        // Taken once at start. For example, 1080 × 1920 gives 2,073,600.
        pixelCount = screenWidth * screenHeight;
        DatabaseMaster.instance().init(this);
        // Chunks live in Java buffer memory and the experimental native code is switched off.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        AppSettings.getInstance(this).increaseLaunchCount();
        // BIND_AUTO_CREATE creates the service if needed. getDownloadBinder returns null until
        // onServiceConnected runs.
        bindService(new Intent(this, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                setDownloadBinder((DownloadService.DownloadBinder) service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binder is cleared when the service goes away, so callers must handle null.
                setDownloadBinder(null);
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * Starts the activity; a start that fails is only logged. Outside an activity the intent gets
     * a new task.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. The flag
        // is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.warn(TAG, "start activity failed: %s", e);
        }
    }

    /**
     * The cache that wallpaper videos are played and stored through.
     */
    public static synchronized HttpProxyCacheServer getVideoCache() {
        // Built on first use. Being synchronized, two threads cannot each build a server.
        if (videoCache == null) {
            videoCache = new HttpProxyCacheServer(instance);
        }
        return videoCache;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * The binder of the running download service, or null while it is not bound.
     */
    public DownloadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    public void setDownloadBinder(DownloadService.DownloadBinder downloadBinder) {
        this.downloadBinder = downloadBinder;
    }
}
