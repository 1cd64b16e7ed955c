// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.android:audience-network-sdk,
// not served by any registry): no ad network is reached; loadAd readies one plain ad at once and
// show() spends it.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        // The real SDK loads asynchronously.
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }

    public void destroy() {
        loaded = false;
    }
}
