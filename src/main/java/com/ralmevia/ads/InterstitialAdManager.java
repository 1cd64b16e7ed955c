package com.ralmevia.ads;

import android.app.Activity;

/**
 * Interstitial ads over a screen, from the networks the builder names (Facebook placement, AdMob
 * unit label, ironSource, AppLovin) while the condition holds. Ad stand-in: no ad network is
 * reachable here, so the network settings go unused, no ad ever becomes ready and showAd never
 * shows one.
 */
public class InterstitialAdManager {

    public interface Condition {
        boolean isMet();
    }

    private final Condition condition;
    private Activity activity;

    private InterstitialAdManager(Condition condition) {
        this.condition = condition;
    }

    /**
     * Ties the manager to the screen the ad would cover.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Shows a ready ad when attached and the condition holds; true when one was shown.
     */
    public boolean showAd() {
        return activity != null && (condition == null || condition.isMet()) && isReady();
    }

    public void release() {
        activity = null;
    }

    public static class Builder {
        private Condition condition;

        public Builder setPlacement(String placement) {
            return this;
        }

        public Builder setLabel(String label) {
            return this;
        }

        public Builder setUseIronSource(boolean useIronSource) {
            return this;
        }

        public Builder setUseAppLovin(boolean useAppLovin) {
            return this;
        }

        public Builder setCondition(Condition condition) {
            this.condition = condition;
            return this;
        }

        public InterstitialAdManager build() {
            return new InterstitialAdManager(condition);
        }
    }
}
