package com.drateza.comic.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.drateza.comic.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions through Play Billing. It connects as soon as it is created; each finished
 * connection reports the owned subscriptions to the listener, and so do purchase flows that end
 * with a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /* the response code until the first connection has finished */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    /**
     * Written from the billing callbacks. It holds -1 before the first setup, after a disconnect
     * and after destroy.
     */
    private int billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Connects at once, so the listener must be ready for calls as soon as the object exists.
        connect();
    }

    /**
     * Starts the connection to the store; once it is set up, the owned purchases are queried.
     */
    public void connect() {
        startServiceConnection(this::queryOwnedPurchases);
    }

    private void startServiceConnection(Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Logger.debug(TAG, "setup finished, response code = %s", responseCode);
                billingClientResponseCode = responseCode;
                // On any other code, neither the listener nor the waiting request runs, and the
                // request is dropped.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingClientSetupFinished();
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here. The next executeServiceRequest starts a new connection.
                billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
            }
        });
    }

    /* runs the request at once while connected, otherwise after connecting */
    private void executeServiceRequest(Runnable request) {
        // A fresh connection that succeeds also calls onBillingClientSetupFinished before the
        // request runs.
        if (billingClient.isReady()) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    /**
     * The response code of the last connection: 0 (OK) while connected.
     */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void queryPurchases() {
        executeServiceRequest(this::queryOwnedPurchases);
    }

    private void queryOwnedPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            // A null list is passed on as empty, so the listener gets a list on this path.
            listener.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<>());
        } else {
            Logger.warn(TAG, "query purchases failed, response code = %s", result.getResponseCode());
        }
    }

    /**
     * Starts the store's purchase flow for the product; its outcome arrives in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        Logger.debug(TAG, "purchase flow for %s (%s)", skuId, billingType);
        executeServiceRequest(() -> {
            // Built inside the request, so it runs only once connected. billingType is passed to
            // setType as given.
            BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
            billingClient.launchBillingFlow(activity, params);
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled, failed and empty flows are only logged. The listener hears only of OK flows
        // that have purchases.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Logger.debug(TAG, "purchase flow ended unpaid, response code = %s", responseCode);
        }
    }

    public void destroy() {
        // endConnection is called only when ready. The code is reset either way, so it no longer
        // reads OK.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    }
}
