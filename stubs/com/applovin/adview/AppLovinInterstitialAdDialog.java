// Stand-in for the AppLovin SDK's legacy AppLovinInterstitialAdDialog (not served by any registry):
// whether its ad is ready, and showing it.
package com.applovin.adview;

public interface AppLovinInterstitialAdDialog {
    boolean isAdReadyToDisplay();

    void show();
}
