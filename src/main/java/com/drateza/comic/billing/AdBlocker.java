package com.drateza.comic.billing;

import android.text.TextUtils;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;

/**
 * Whether ads are blocked: they are once this device has bought the ad-free plan (the purchase
 * stores the device's id hash as the user id).
 */
public class AdBlocker {
    private static String deviceIdHash;

    /**
     * Reads the device's id hash once, ahead of the first check.
     */
    public static void init() {
        // Read only once. ComicApplication.instance must already be set.
        if (deviceIdHash == null) {
            deviceIdHash = AppUtils.getAndroidIdHash(ComicApplication.instance);
        }
    }

    public static boolean isAdsBlocked() {
        init();
        String userId = AppSettings.getInstance(ComicApplication.instance).getUserId();
        // An empty user id never matches, so ads stay on until a purchase has stored this device's
        // hash.
        return !TextUtils.isEmpty(userId) && userId.equals(deviceIdHash);
    }

    public static boolean hasAds() {
        return !isAdsBlocked();
    }
}
