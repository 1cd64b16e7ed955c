// Stand-in for the ironSource mediation SDK's IronSource (not served by any registry). No ad network
// is reached: init does nothing, there is no advertiser id and no interstitial is ever loaded.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    private static InterstitialListener interstitialListener;
    private static String userId;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** The advertising id; the stand-in has none. */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }
}
