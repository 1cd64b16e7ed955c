/*
 * Turns a Google Mobile Ads custom-event banner request into a banner view built from a bid held
 * by AnaManager. requestBannerAd reads ad_unit_id and bid_id from the custom event bundle, looks
 * up the bid, marks it won, wraps it in an AnaAdController and hands that controller's view to the
 * listener. Each failed check goes through reportFailure, which tells the listener and records a
 * tracking event. Later pause, resume and destroy calls are forwarded to the stored controller.
 * Any throwable during a request is tracked and then rethrown.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import sh.whisper.tracking.Tracker;

public class AnaCustomEventBanner implements CustomEventBanner {

    /**
     * Replaced on every request, and stored before any check, so reportFailure can reach it.
     */
    private CustomEventBannerListener listener;
    /**
     * Assigned only after a bid was found and marked won; the lifecycle methods act on it alone.
     */
    private AnaAdController adController;

    /**
     * Notifies the listener if one is set, and always records a tracking event. adUnitId and
     * bidId may be null.
     */
    private void reportFailure(int errorCode, String errorMessage, String adUnitId, String bidId) {
        Logger.error("AnaCustomEventBanner", "onAdFailedToLoad: " + errorCode + " - " + errorMessage);

        if(listener != null) {
            Logger.error("AnaCustomEventBanner", "Calling CustomEventBannerListener.onAdFailedToLoad");
            listener.onAdFailedToLoad(errorCode);
        }

        // The error code travels as a string under "extra"; null ids are passed into the pairs as
        // they are.
        Tracker.getInstance().track("ANA Custom Event Error",
                new Pair("cohort", adUnitId),
                new Pair("object_type", "ANA"),
                new Pair("object_id", bidId),
                new Pair("extra", String.valueOf(errorCode)));
    }

    @Override
    public void onDestroy() {
        // adController is null until a request succeeds, so lifecycle calls before then do nothing.
        if(adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onPause() {
        if(adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        if(adController != null) {
            adController.resume();
        }
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest request, Bundle bundle) {
        try {
            this.listener = listener;

            Logger.verbose("AnaCustomEventBanner", "AnaCustomEventBanner called");

            if (bundle == null) {
                reportFailure(3, "No custom event bundle received.", null, null);
                return;
            }

            String adUnitId = bundle.getString("ad_unit_id");
            String bidId = bundle.getString("bid_id");

            // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
            // fail with code 1.
            if(TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(bidId)) {
                reportFailure(1, "Received empty ad unit id or bid id.", adUnitId, bidId);
                return;
            }

            Logger.verbose("AnaCustomEventBanner", "requestBannerAd - adUnitId: " + adUnitId + " bid id: " + bidId);

            Bid bid = AnaManager.getInstance().getBid(adUnitId, bidId);
            // Tracked before the null check, so a missing bid still produces this event, with the
            // string "null" for placement and bidder, followed by the error event.
            Tracker.getInstance().track("ANA Bid Won",
                    new Pair("cohort", adUnitId),
                    new Pair("object_type", "DFP"),
                    new Pair("object_id", bidId),
                    new Pair("placement_id", bid != null ? bid.getPlacementId() : "null"),
                    new Pair("domain", bid != null ? bid.getBidderName() : "null"));

            if (bid == null) {
                reportFailure(0, "Failed to find winning bid.", adUnitId, bidId);
                return;
            }

            // The bid is marked won only after the lookup succeeds.
            AnaManager.getInstance().markBidAsWon(adUnitId, bidId);

            // Width and height are the AdSize converted to pixels for this context; the controller
            // gets the same listener.
            adController = new AnaAdController(context,
                    size.getWidthInPixels(context),
                    size.getHeightInPixels(context),
                    adUnitId,
                    bid,
                    this.listener,
                    false,
                    new MraidFeatureManager(context));

            // Success is reported as soon as the controller exists, with its view.
            this.listener.onAdLoaded(adController.getView());

        } catch (Throwable e) {
            // getMessage may be null; rethrowing keeps the failure visible to the caller.
            Tracker.getInstance().track("ANA Custom Event Exception", new Pair("extra", e.getMessage()));
            throw e;
        }
    }

}
