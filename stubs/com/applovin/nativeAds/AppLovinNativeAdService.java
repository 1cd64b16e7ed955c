// Stand-in for the AppLovin SDK's legacy AppLovinNativeAdService (not served by any registry): each
// load answers, on the calling thread, with the number of plain ads asked for, whose images and
// links are on the ad server stand-in named by the system property applovin.ads.host (a base URL
// ending in '/'); with none named there is no ad server, so every load is no fill.
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {
    public static final String HOST_PROPERTY = "applovin.ads.host";
    /** AppLovin's error code for "no fill". */
    private static final int NO_FILL = 204;

    public void loadNativeAds(int numberOfAdsToLoad, AppLovinNativeAdLoadListener listener) {
        String host = System.getProperty(HOST_PROPERTY);
        if (listener == null) {
            return;
        }
        if (host == null) {
            // No fill comes back at once; the real service asks its servers first and answers
            // later.
            listener.onNativeAdsFailedToLoad(NO_FILL);
            return;
        }
        List<AppLovinNativeAd> ads = new ArrayList<>();
        for (int i = 1; i <= numberOfAdsToLoad; i++) {
            ads.add(new PlainAd(host, i));
        }
        listener.onNativeAdsLoaded(ads);
    }

    private static class PlainAd implements AppLovinNativeAd {
        private final String host;
        private final int number;

        PlainAd(String host, int number) {
            this.host = host;
            this.number = number;
        }

        public String getTitle() {
            return "Stand-in ad " + number;
        }

        public String getDescriptionText() {
            return "A plain native ad from the AppLovin stand-in.";
        }

        public String getCtaText() {
            return "Open";
        }

        public String getImageUrl() {
            return host + "native/image-" + number + ".png";
        }

        public String getIconUrl() {
            return host + "native/icon-" + number + ".png";
        }

        public void launchClickTarget(Context context) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(host + "click?native=" + number))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
