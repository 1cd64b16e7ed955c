/*
 * Puts up to four interstitial ad networks behind one show call for a single screen. The Builder
 * records which networks to use and an optional Condition. attach loads each chosen network, and
 * showAd shows the first ready ad in a fixed order: Facebook, AdMob, ironSource, AppLovin. release
 * drops the screen and the per-network ads. Each manager shows at most one ad.
 */
package com.ralmevia.ads;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

/**
 * One interstitial ad over a screen, loaded on attach from the networks the builder names (Facebook
 * placement, AdMob unit label, ironSource, AppLovin); the first that has loaded is shown, once,
 * while the condition holds.
 */
public class InterstitialAdManager {

    /**
     * Checked on every showAd call, so it can depend on state that changes after attach; a null
     * Condition lets a ready ad show.
     */
    public interface Condition {
        boolean isMet();
    }

    private final String placement;
    private final String label;
    private final boolean useIronSource;
    private final boolean useAppLovin;
    private final Condition condition;
    private Activity activity;
    private com.facebook.ads.InterstitialAd facebookAd;
    private InterstitialAd adMobAd;
    private AppLovinInterstitialAdDialog appLovinAd;
    /**
     * Once true it is never reset, not even by release or a new attach, so isReady stays false
     * after the first ad.
     */
    private boolean shown;

    private InterstitialAdManager(Builder builder) {
        placement = builder.placement;
        label = builder.label;
        useIronSource = builder.useIronSource;
        useAppLovin = builder.useAppLovin;
        condition = builder.condition;
    }

    /**
     * Ties the manager to the screen the ad covers and loads the ad from each named network.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        if (placement != null) {
            // A null placement or label skips that network; setting one in the Builder is what
            // turns the network on.
            facebookAd = new com.facebook.ads.InterstitialAd(activity, placement);
            facebookAd.loadAd();
        }
        if (label != null) {
            adMobAd = new InterstitialAd(activity);
            adMobAd.setAdUnitId(label);
            adMobAd.loadAd(new AdRequest.Builder().build());
        }
        if (useIronSource) {
            // ironSource is loaded and checked only through static calls, so its ad is not held by
            // this manager and release leaves it alone.
            IronSource.loadInterstitial();
        }
        if (useAppLovin) {
            appLovinAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        }
    }

    public boolean isReady() {
        // Because && binds tighter than ||, each network is tested as a pair: its ad exists and
        // has loaded.
        return !shown && (facebookAd != null && facebookAd.isAdLoaded() || adMobAd != null && adMobAd.isLoaded()
                || useIronSource && IronSource.isInterstitialReady()
                || appLovinAd != null && appLovinAd.isAdReadyToDisplay());
    }

    /**
     * Shows a ready ad when attached and the condition holds; true when one was shown.
     */
    public boolean showAd() {
        // Without attach the activity is null and nothing shows; the condition is checked before
        // readiness.
        if (activity == null || (condition != null && !condition.isMet()) || !isReady()) {
            return false;
        }
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        } else if (adMobAd != null && adMobAd.isLoaded()) {
            adMobAd.show();
        } else if (useIronSource && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            // Reached only when isReady held and the first three networks were not ready, so the
            // AppLovin ad is the ready one and appLovinAd is not null.
            appLovinAd.show();
        }
        shown = true;
        return true;
    }

    public void release() {
        // After release, showAd returns false until attach runs again; the Facebook ad is
        // destroyed before its reference is dropped.
        activity = null;
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        facebookAd = null;
        adMobAd = null;
        appLovinAd = null;
    }

    /**
     * Every setting is optional; building with none of them gives a manager that never has an ad
     * ready.
     */
    public static class Builder {
        private String placement;
        private String label;
        private boolean useIronSource;
        private boolean useAppLovin;
        private Condition condition;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setUseIronSource(boolean useIronSource) {
            this.useIronSource = useIronSource;
            return this;
        }

        public Builder setUseAppLovin(boolean useAppLovin) {
            this.useAppLovin = useAppLovin;
            return this;
        }

        public Builder setCondition(Condition condition) {
            this.condition = condition;
            return this;
        }

        public InterstitialAdManager build() {
            return new InterstitialAdManager(this);
        }
    }
}
