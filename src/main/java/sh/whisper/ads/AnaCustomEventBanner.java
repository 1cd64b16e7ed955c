/*
 * Hands every ads mediation banner call to a delegate banner from another package. requestBannerAd
 * creates a new delegate and passes all its arguments straight through. Destroy, pause and resume
 * reach the delegate only after a request has created one; before that they do nothing.
 */
package sh.whisper.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Forwards the banner custom event to the Media Lab banner implementation.
 */
public class AnaCustomEventBanner implements CustomEventBanner {

    /**
     * Null until the first requestBannerAd. Each later request replaces it, so lifecycle calls
     * reach only the newest delegate.
     */
    private ai.brireno.medialabads.AnaCustomEventBanner delegate;

    @Override
    public void onDestroy() {
        if (delegate != null) delegate.onDestroy();
    }

    @Override
    public void onPause() {
        if (delegate != null) delegate.onPause();
    }

    @Override
    public void onResume() {
        if (delegate != null) delegate.onResume();
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        this.delegate = new ai.brireno.medialabads.AnaCustomEventBanner();
        delegate.requestBannerAd(context, listener, serverParameter, adSize, mediationAdRequest, customEventExtras);
    }
}
