// Stand-in for the AppLovin SDK's legacy AppLovinInterstitialAd (not served by any registry): no ad
// service is reached; each dialog it creates has one plain ad ready, which show() spends.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private boolean ready = true;

            @Override
            public boolean isAdReadyToDisplay() {
                return ready;
            }

            @Override
            public void show() {
                ready = false;
            }
        };
    }
}
