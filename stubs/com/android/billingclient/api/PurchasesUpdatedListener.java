// Stand-in for the Google Play Billing Library 1.x PurchasesUpdatedListener
// (com.android.billingclient:billing, not served by any registry).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
