// Stand-in for the Google Play Billing Library 1.x BillingClient (com.android.billingclient:billing,
// not served by any registry). No store is reached: the client connects at once, finds no purchase
// and every purchase flow ends with the user not paying (USER_CANCELED). Only a test may make it
// report purchases, through setPurchasesForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Test hook: purchases owned in the stand-in's store; null (the default) means none. */
    private static List<Purchase> testPurchases;

    /**
     * For tests only, no production code calls it: the purchases that the next purchase flows and
     * queries report (null or empty: unpaid again).
     */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = purchases;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the real builder keeps it to bind the Play billing
        // service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects at once and reports the setup finished with OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        // Ready and reported at once on the calling thread, whereas the real client reports
        // asynchronously once its service connection is made.
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Starts a purchase flow; the stand-in's flow ends at once on the calling thread. Unpaid: the
     * listener gets USER_CANCELED with no purchases. With a test's purchases set: OK with them.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (testPurchases != null && !testPurchases.isEmpty()) {
            listener.onPurchasesUpdated(BillingResponse.OK, new ArrayList<>(testPurchases));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    /** The owned purchases: none unless a test set some. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> owned = new ArrayList<>();
        if (testPurchases != null) {
            owned.addAll(testPurchases);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }
}
