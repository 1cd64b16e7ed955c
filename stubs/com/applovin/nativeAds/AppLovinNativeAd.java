// Stand-in for the AppLovin SDK's legacy AppLovinNativeAd (not served by any registry): the getters
// an ad card reads and the click-through.
package com.applovin.nativeAds;

import android.content.Context;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getImageUrl();

    String getIconUrl();

    void launchClickTarget(Context context);
}
