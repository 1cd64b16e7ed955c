// Stand-in for the Google Play Billing Library 1.x BillingClientStateListener
// (com.android.billingclient:billing, not served by any registry).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
