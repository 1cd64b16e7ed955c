package com.ralmevia.ads;

import android.content.Intent;

import com.drateza.comic.ui.activity.BaseActivity;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.ui.activity.VideoPreviewActivity;

/**
 * Opens a wallpaper's video preview. A priced wallpaper ("vip") is always a VIP one; forceVip makes
 * any wallpaper one, so setting it needs the companion app or the ad-free plan.
 */
public class VideoPreviewLauncher {

    public static void launch(BaseActivity activity, Wallpaper wallpaper) {
        // The wallpaper is VIP here only when it has a price.
        launch(activity, wallpaper, false);
    }

    public static void launch(BaseActivity activity, Wallpaper wallpaper, boolean forceVip) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoPreviewActivity.class);
        intent.putExtra("KEY_WALLPAPER", wallpaper);
        // wallpaper must not be null. VideoPreviewActivity has to read these two keys exactly as
        // written.
        intent.putExtra("KEY_FOURCE_VIP", forceVip || wallpaper.price != 0);
        activity.startActivity(intent);
    }
}
