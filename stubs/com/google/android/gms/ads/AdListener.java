// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads, not served
// by any registry): the callbacks a banner view reports its load result through; each does nothing
// unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
