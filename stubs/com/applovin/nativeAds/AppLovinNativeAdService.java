// Stand-in for the AppLovin SDK's legacy AppLovinNativeAdService (not served by any registry): no ad
// server is reached, so every load reports a failure (no fill) on the calling thread.
package com.applovin.nativeAds;

public class AppLovinNativeAdService {
    /** AppLovin's error code for "no fill". */
    private static final int NO_FILL = 204;

    public void loadNativeAds(int numberOfAdsToLoad, AppLovinNativeAdLoadListener listener) {
        if (listener != null) {
            listener.onNativeAdsFailedToLoad(NO_FILL);
        }
    }
}
