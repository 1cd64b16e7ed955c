// Stand-in for Google Mobile Ads' CustomEventBannerListener (com.google.android.gms:play-services-ads,
// not served by any registry): how a banner custom event reports its result and clicks back to DFP.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();
}
