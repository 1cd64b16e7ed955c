/*
 * Fetches bids for one ad unit from a remote bid service, keeps them in a local queue and follows
 * each bid through its life: cached, handed out as active, then either put back in the cache or
 * marked won. requestBids fetches a fresh response, replaces the cache and passes the top bid to
 * the caller's callback. The caller then reports the outcome through markBidAsWon and
 * onAdRequestCompleted. A busy flag allows one request at a time and is cleared only by
 * onAdRequestCompleted, so that call must follow every accepted request.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sh.whisper.tracking.Tracker;

class BidManager {
    /**
     * Bids handed out by takeTopBidFromCache that have not yet won or completed, keyed by bid id;
     * getActiveBid reads from here.
     */
    private HashMap<String, Bid> activeBids = new HashMap<>();
    /**
     * Won bids still waiting for a successful invalidate call; addBidsToCache also uses this map
     * to reject repeats.
     */
    private HashMap<String, Bid> wonBids = new HashMap<>();
    /**
     * Ordered queue of servable bids. Index 0 is served first, and a completed bid is put back
     * there.
     */
    private ArrayList<Bid> cachedBids = new ArrayList<>();
    private AdRequest bidRequest;
    private ValueCallback<Bid> pendingCallback;
    private String adUnitId;
    private ApiClient bidService;
    private Tracker analytics;
    private boolean requestInFlight;
    private long requestStartTime;

    BidManager(String appId, String adUnitId, ApiClient bidService, Tracker analytics) {
        this.adUnitId = adUnitId;
        this.bidService = bidService;
        this.analytics = analytics;

        // One request object is built here and reused; only its opportunity data is replaced
        // before each fetch.
        bidRequest = new AdRequest(appId, AdState.getInstance().getUserId(), this.adUnitId);
    }

    /**
     * Pops the head of the queue and registers it as active, so later outcome calls can find it by
     * id. Returns null when the queue is empty.
     */
    private Bid takeTopBidFromCache() {
        Bid result = null;
        if (cachedBids.size() > 0) {
            result = cachedBids.remove(0);
            activeBids.put(result.getBidId(), result);

            Logger.verbose("BrireNoAnaBidManager", "getTopBidFromCache - ad unit id: " + adUnitId + " - bid id: " + result.getBidId() + " bids remaining: " + cachedBids.size());
        } else {
            Logger.verbose("BrireNoAnaBidManager", "getTopBidFromCache - ad unit id: " + adUnitId + " - No bids in cache");
        }
        return result;
    }

    private JSONObject buildRequestExtras(PublisherAdRequest adRequest) {
        JSONObject jsonObject = new JSONObject();
        // A null request yields an empty object, so the result can always be serialized.
        if (adRequest != null) {
            addCustomEventExtras(adRequest, jsonObject, sh.whisper.ads.AnaCustomEventBanner.class);
            Bundle extras = adRequest.getCustomTargeting();
            if (extras != null) {
                JSONObject jsonExtras = new JSONObject();
                try {
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        jsonExtras.put(key, value);
                    }
                    // Custom targeting is stored as a JSON string, not as a nested object. If a
                    // value fails, this key is left out and the custom event extras already added
                    // stay.
                    jsonObject.put("custom_targeting", jsonExtras.toString());
                } catch (JSONException ex) {
                    Logger.error("BrireNoAnaBidManager", "getCustomTargetingExtraJson ex: " + ex);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Replaces the whole cache with the new response; one without bids empties it. Bids already
     * in wonBids are dropped and counted, so a bid that already won is not served twice.
     */
    private void addBidsToCache(BidsResponse response) {
        cachedBids.clear();
        Bid[] bids = response.getBids();
        if (bids == null) {
            bids = new Bid[0];
        }
        Logger.verbose("BrireNoAnaBidManager", "addBidsToCache - ad unit id: " + adUnitId + " count: " + bids.length);
        for (Bid bid : bids) {
            Logger.verbose("BrireNoAnaBidManager", "Received bid: " + bid.getBidId() + " targeting: " + bid.getTargeting() + " value: " + bid.getBidValue());
            // A bid stays in wonBids only until the service confirms its invalidation, so this
            // check covers the window before that confirmation arrives.
            if (wonBids.containsKey(bid.getBidId())) {
                Logger.error("BrireNoAnaBidManager", "Received a bid that already won - ad unit id: " + adUnitId + " - bid id: " + bid.getBidId());
                analytics.track("ANA Invalidated Bid Received", new Pair[0]);
            } else {
                cachedBids.add(bid);
            }
        }
    }

    /**
     * Collects the advertising id, device hashes, tracking limit, carrier and the user's gender
     * and age into the shared request, overwriting the data from any earlier fetch.
     */
    private void sendDeviceInfo(Context context, double latitude, double longitude, String locationProvider) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String aaid = deviceInfo.getAaid(context);
        String deviceSha = deviceInfo.getDeviceSha1();
        String deviceMd5 = deviceInfo.getDeviceMd5();
        boolean limitedTracking = deviceInfo.isLimitedAdTracking();
        String carrier = deviceInfo.getCarrier();

        AdState state = AdState.getInstance();
        OpportunityData opportunityData = new OpportunityData(
                latitude,
                longitude,
                locationProvider,
                "android",
                aaid,
                deviceSha,
                deviceMd5,
                limitedTracking,
                carrier,
                state.getGender().toString(),
                state.getAge());
        bidRequest.setOpportunityData(opportunityData);
    }

    private void addCustomEventExtras(PublisherAdRequest adRequest, JSONObject jsonObject, Class customEventClass) {
        JSONObject jsonExtras = new JSONObject();
        Bundle extras = adRequest.getCustomEventExtrasBundle(customEventClass);
        try {
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    jsonExtras.put(key, value);
                }
            }
            // Keyed by the class's canonical name; an empty object is stored when the class has no
            // extras bundle.
            jsonObject.put(customEventClass.getCanonicalName(), jsonExtras);
        } catch (JSONException ex) {
            Logger.error("BrireNoAnaBidManager", "JSON ex: " + ex);
        }
    }

    synchronized void requestBids(Context context, double latitude, double longitude, String locationProvider, ValueCallback<Bid> callback) {
        // A rejected call with a non-null callback gets null instead of a bid, so the caller still
        // receives a reply.
        if (context == null || callback == null) {
            Logger.error("BrireNoAnaBidManager", "Context and ValueCallback must not be null");
            if (callback != null) {
                callback.onReceiveValue(null);
            }
        } else if (requestInFlight) {
            Logger.error("BrireNoAnaBidManager", "Skipping addBidsToRequest because ANA is busy");
            Tracker.getInstance().track("ANA Concurrent Requests Attempted", new Pair[]{new Pair<>("cohort", adUnitId)});
            callback.onReceiveValue(null);
        } else {
            requestInFlight = true;
            // onAdRequestCompleted reads this start time later to report the combined
            // fetch-plus-load duration.
            requestStartTime = SystemClock.uptimeMillis();
            pendingCallback = callback;
            sendDeviceInfo(context, latitude, longitude, locationProvider);

            Call<BidsResponse> bidResponse = bidService.requestBids(AdState.getInstance().getUserId(), bidRequest);
            bidResponse.enqueue(new Callback<BidsResponse>() {
                @Override
                public void onResponse(Call<BidsResponse> call, Response<BidsResponse> response) {
                    if (response.isSuccessful()) {
                        Logger.verbose("BrireNoAnaBidManager", "Fetch bids from ANA done");
                        addBidsToCache(response.body());
                    } else {
                        Logger.error("BrireNoAnaBidManager", "Fetch bids from ANA failed");
                    }

                    // The bid is served from the cache on both outcomes. After a failed status the
                    // cache is untouched, so a bid left over from an earlier response can still be
                    // returned, or null if none remain.
                    Bid topBid = takeTopBidFromCache();
                    if (pendingCallback != null) {
                        pendingCallback.onReceiveValue(topBid);
                    }
                }

                @Override
                public void onFailure(Call<BidsResponse> call, Throwable t) {
                    Logger.error("BrireNoAnaBidManager", "Fetch bids failure: " + t.getMessage());
                    // A network failure also falls back to whatever the cache holds.
                    Bid topBid = takeTopBidFromCache();
                    if (pendingCallback != null) {
                        pendingCallback.onReceiveValue(topBid);
                    }
                }
            });
        }
    }

    synchronized void markBidAsWon(String bidId) {
        // Only an active bid can win. A bid already put back by onAdRequestCompleted, or never
        // handed out, is reported as not found.
        Bid existingBid = activeBids.remove(bidId);
        if (existingBid != null) {
            wonBids.put(existingBid.getBidId(), existingBid);
            // Every won bid not yet confirmed is resent, not only this one. Example: if
            // invalidating A failed, winning B sends [A, B].
            ArrayList<Bid> bids = new ArrayList<>(wonBids.values());
            Logger.verbose("BrireNoAnaBidManager", "markBidAsWon - Moving bid to win list - ad unit id: " + adUnitId + " bid: " + existingBid.getBidId() + ". Invalidating " + bids.size() + " bids.");
            BidList bidList = new BidList(bids);
            Call<Void> invalidateCall = bidService.invalidateBids(AdState.getInstance().getUserId(), adUnitId, bidList);
            invalidateCall.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // Only the bids sent in this call are removed. A bid won while the call
                        // was pending stays, and on failure all of them stay for the next call.
                        for (Bid bid : bidList.getBids()) {
                            wonBids.remove(bid.getBidId());
                            Logger.verbose("BrireNoAnaBidManager", "Removing bid from won map: " + bid.getBidId());
                        }
                    } else {
                        Logger.error("BrireNoAnaBidManager", "Mark bid as won to ANA failed");
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Logger.error("BrireNoAnaBidManager", "Mark bid as won to ANA failed");
                }
            });
        } else {
            analytics.track("ANA Bid Not Found", new Pair[0]);
            Logger.error("BrireNoAnaBidManager", "markBidAsWon - bid not found - ad unit: " + adUnitId + " bid id: " + bidId);
        }
    }

    synchronized void onAdRequestCompleted(boolean succeeded, int errorCode, String bidId, PublisherAdRequest adRequest) {
        // A bid already moved by markBidAsWon is not found here, so it is neither reported nor put
        // back.
        Bid bid = activeBids.remove(bidId);
        if (!succeeded && bid != null) {
            // Measured from the start of requestBids, so the value covers the bid fetch and the ad
            // load together.
            long delta = SystemClock.uptimeMillis() - requestStartTime;

            JSONObject extrasObj = buildRequestExtras(adRequest);
            analytics.track("ANA No Ad Loaded After Bid", new Pair[]{
                    new Pair<>("cohort", adUnitId),
                    new Pair<>("object_type", "ANA"),
                    new Pair<>("object_id", bid.getBidId()),
                    new Pair<>("placement_id", bid.getPlacementId()),
                    new Pair<>("domain", bid.getBidderName()),
                    new Pair<>("extra", String.valueOf(errorCode)),
                    new Pair<>("duration", String.valueOf(delta)),
                    new Pair<>("extra_json", extrasObj.toString())});
            Logger.error("BrireNoAnaBidManager", "No ad loaded after ANA bid sent - ad unit id: " + adUnitId + " bid: " + bidId + " code: " + errorCode);
        }
        if (bid != null) {
            Logger.verbose("BrireNoAnaBidManager", "onAdRequestCompleted - ad unit id: " + adUnitId + " - returning bid to cache: " + bid.getBidId());
            // Put back at the head whether or not the load succeeded, so the same bid is served
            // next. Example: cache [B, C] with A completed becomes [A, B, C].
            cachedBids.add(0, bid);
        } else {
            Logger.verbose("BrireNoAnaBidManager", "onAdRequestCompleted - ad unit id: " + adUnitId + " - no active bid found to put back into cache.");
        }
        // Cleared on every completion, including an unknown or null bid id, so the next
        // requestBids is accepted.
        requestInFlight = false;
    }

    /**
     * Returns null once the bid has won or completed.
     */
    synchronized Bid getActiveBid(String bidId) {
        return activeBids.get(bidId);
    }
}
