/*
 * Supplies one ad per loadAd call, either from DFP through a reused PublisherAdView or, for an ANA
 * bid, by building an AnaAdController. When there is a bid and a positive timeout, a main-thread
 * timer races the DFP request. If the timer fires first the bid is rendered through ANA, and a DFP
 * ad that arrives later is kept and handed out by the next loadAd. loadAd, the timer and the DFP
 * listener callbacks share the flags timedOut, loadedAfterTimeout and requestPending. The caller
 * gets results only through AdLoadListener.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.whisper.tracking.Tracker;

class DfpAdLoader
{
    private static final String TAG = "BrireNoAdLoader";
    private Context context;
    /**
     * Bound to the main looper in the constructor, so timeoutRunnable runs on the main thread.
     */
    private Handler handler;
    /**
     * The bid from the latest loadAd that did not return a late ad; read by the timer, by request
     * building and by tracking.
     */
    private Bid anaBid;
    private BrireNoAdView.AdSizeType adSize;
    private PublisherAdView adView;
    /**
     * The last request sent; passed to the listener with the result and passed again when a late
     * ad is returned.
     */
    private PublisherAdRequest dfpRequest;
    private String adUnitId;
    /**
     * -1 means unset; buildDfpRequest uses the age only when it is above 0.
     */
    private int age = -1;
    private Gender gender;
    /**
     * Set by timeoutRunnable. It tells the ad listener that the caller has already been answered,
     * so a late result is only tracked.
     */
    private boolean timedOut;
    /**
     * True once DFP has returned an ad after the timeout; the next loadAd hands out that ad
     * instead of sending a request.
     */
    private boolean loadedAfterTimeout;
    private Map<String, String> customTargeting = new HashMap<>();
    private Location location;
    /**
     * Starts at -1, so no timeout is armed until setDfpTimeoutMillis sets a positive value.
     */
    private int timeoutMillis = -1;
    private AdLoadListener adLoadListener;
    /**
     * True from sendDfpAdRequest until one of the ad listener callbacks runs. A new send while it
     * is true is tracked as an overlap but still goes ahead.
     */
    private boolean requestPending;
    /**
     * Serializes the bid for tracking payloads and leaves out every field annotated with
     * Bid.BidField.
     */
    private Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f)
                {
                    return f.getAnnotation(Bid.BidField.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz)
                {
                    return false;
                }
            })
            .create();

    /**
     * Both callbacks cancel the pending timer first, so it cannot fire after DFP has answered.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            Logger.verbose(TAG, "onAdFailedToLoad - " + errorCode);
            super.onAdFailedToLoad(errorCode);
            handler.removeCallbacks(timeoutRunnable);
            // After a timeout the listener has already been given the ANA ad, or nothing, so the
            // failure is only tracked, with the timeout value.
            if (timedOut) {
                Logger.debug(TAG, "DFP request failed after timeout");
                Tracker.getInstance().track("DFP Ad Attempt Failed After Timeout",
                        buildPairs(new Pair<>("extra", String.valueOf(timeoutMillis))));
            } else {
                adLoadListener.onDfpAdFailedToLoad(errorCode, dfpRequest);
            }
            requestPending = false;
        }
        @Override
        public void onAdLoaded()
        {
            Logger.verbose(TAG, "onAdLoaded");
            super.onAdLoaded();
            handler.removeCallbacks(timeoutRunnable);
            // The late ad stays in adView, and loadedAfterTimeout makes the next loadAd return it.
            if (timedOut) {
                loadedAfterTimeout = true;
                Logger.debug(TAG, "DFP request succeeded after timeout");
                Tracker.getInstance().track("DFP Ad Attempt Succeeded After Timeout",
                        buildPairs(new Pair<>("extra", String.valueOf(timeoutMillis))));
            } else {
                adLoadListener.onDfpAdReady(adView, dfpRequest);
            }
            requestPending = false;
        }
    };

    /**
     * Builds and sets up one PublisherAdView that every request reuses; its size, background and
     * listener are fixed here.
     */
    DfpAdLoader(Context context, String adUnitId, BrireNoAdView.AdSizeType adSize,
                int backgroundColor)
    {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.handler = new Handler(Looper.getMainLooper());

        adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(getAdSize());
        adView.setBackgroundColor(backgroundColor);
        adView.setLayoutParams(createLayoutParams());
        adView.setAdListener(adListener);
    }

    /**
     * Runs only if DFP has not answered within timeoutMillis. It does not stop the DFP request, so
     * a later answer still reaches adListener and is handled as late.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run()
        {
            Logger.error(TAG, "DFP request timed out");
            timedOut = true;
            Tracker.getInstance().track("DFP Ad Attempt Timed Out",
                    buildPairs());
            if (anaBid != null) {
                Logger.verbose(TAG, "Direct rendering ANA ad due to DFP timeout");
                adLoadListener.onAnaAdReady(getAnaAdController(anaBid));
            }
        }
    };

    /**
     * Returns the field itself, so entries callers add are sent with each later request and
     * included in tracking payloads.
     */
    Map<String, String> getCustomTargeting()
    {
        return customTargeting;
    }

    void setDfpTimeoutMillis(int millis)
    {
        timeoutMillis = millis;
    }

    void setUserAge(int age)
    {
        this.age = age;
    }

    void setUserGender(Gender gender)
    {
        this.gender = gender;
    }

    /**
     * Takes one of three paths. A DFP ad that arrived after an earlier timeout is returned at once
     * with no new request. A direct-render bid is rendered through ANA. Otherwise a DFP request is
     * sent with the bid attached. A null listener is logged and leaves all state unchanged.
     */
    void loadAd(Bid anaBid, AdLoadListener adLoadListener)
    {
        Logger.verbose(TAG, "loadAd");
        if (adLoadListener == null) {
            Logger.error(TAG, "AdLoadListener must not be null");
            return;
        }
        this.adLoadListener = adLoadListener;

        // This branch keeps anaBid as it was and ignores the bid passed in.
        if (loadedAfterTimeout) {
            Logger.debug(TAG, "Returning DFP ad that loaded after timeout");
            adLoadListener.onDfpAdReady(adView, dfpRequest);
            Tracker.getInstance().track("DFP Ad Rendered After Timeout", buildPairs());

        } else {
            this.anaBid = anaBid;

            // Direct-render ANA bids if set up to do so
            if (anaBid != null && anaBid.isDirectRender()) {
                Logger.verbose(TAG, "Directly rendering ANA ad");
                adLoadListener.onAnaAdReady(getAnaAdController(anaBid));

            } else {
                timedOut = false;
                loadedAfterTimeout = false;
                sendDfpAdRequest();
            }
        }

        // Both flags are cleared after every path, so a late ad is returned only once, and
        // timedOut can only be set again by the timer armed in this call.
        timedOut = false;
        loadedAfterTimeout = false;
    }

    /**
     * Records the win both in tracking and in AnaManager, with adUnitId used as the cohort. It
     * then builds the controller with the same pixel width and height the DFP view uses.
     */
    private AnaAdController getAnaAdController(Bid anaBid)
    {
        Logger.verbose(TAG, "getAnaAdController");
        Tracker.getInstance().track("ANA Bid Won",
                new Pair<>("cohort", adUnitId),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", anaBid.getBidId()),
                new Pair<>("placement_id", anaBid != null ? anaBid.getPlacementId() : "null"),
                new Pair<>("domain", anaBid != null ? anaBid.getBidderName() : "null"));
        AnaManager.getInstance().markBidAsWon(adUnitId, anaBid.getBidId());
        return new AnaAdController(context, createLayoutParams().width, createLayoutParams().height,
                adUnitId, anaBid,
                null, false, new MraidFeatureManager(context));
    }

    /**
     * Builds tracking pairs in a fixed order: cohort first, then extra_json holding all custom
     * targeting entries and the current bid, then the caller's pairs. For example, buildPairs(new
     * Pair<>("extra", "3000")) gives three pairs, the last one being extra.
     */
    private Pair[] buildPairs(Pair... pairs)
    {
        List<Pair> allPairs = new ArrayList<>();
        allPairs.add(new Pair<>("cohort", adUnitId));

        JsonObject extraJson = new JsonObject();
        if (customTargeting != null) {
            for (String key : customTargeting.keySet()) {
                extraJson.addProperty(key, customTargeting.get(key));
            }
        }
        if (anaBid != null) {
            extraJson.add("ana_bid", gson.toJsonTree(anaBid));
        }
        allPairs.add(new Pair<>("extra_json", extraJson.toString()));

        if (pairs != null) {
            allPairs.addAll(Arrays.asList(pairs));
        }
        return allPairs.toArray(new Pair[allPairs.size()]);
    }

    private void sendDfpAdRequest()
    {
        Logger.verbose(TAG, "sendDfpAdRequest");
        dfpRequest = buildDfpRequest();

        if (adView.getAdListener() == null) {
            Logger.error(TAG, "No ad listener was set");
        }

        // Without an ANA bid there is nothing to fall back to, so no timeout is armed. A zero or
        // negative value disables it. A timeout left from an earlier request is removed first.
        handler.removeCallbacks(timeoutRunnable);
        if (timeoutMillis > 0 && anaBid != null) {
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
        Logger.verbose(TAG, "Sending DFP request");
        // An overlap is recorded but not blocked; the new request is still sent.
        if (requestPending) {
            Logger.error(TAG, "DFP ad request overlap");
            Tracker.getInstance().track("DFP Ad Attempt Overlap", buildPairs());
        }
        requestPending = true;
        adView.loadAd(dfpRequest);
    }

    /**
     * Builds the request from the stored gender and age, custom targeting, location and current
     * bid, adding each one only when it is set.
     */
    private PublisherAdRequest buildDfpRequest()
    {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (gender != null) {
            switch (gender) {
                case FEMALE:
                    builder.setGender(PublisherAdRequest.GENDER_FEMALE);
                    break;
                case MALE:
                    builder.setGender(PublisherAdRequest.GENDER_MALE);
                    break;
                // Any other Gender value maps to unknown; a null gender sets nothing.
                default:
                    builder.setGender(PublisherAdRequest.GENDER_UNKNOWN);
            }
        }
        if (age > 0) {
            builder.addCustomTargeting("age", String.valueOf(age));
            // Only the age is known, so the birthday is set to February 1 of the current year
            // minus the age: age 30 in year Y gives February 1 of Y-30.
            int year = new GregorianCalendar().get(Calendar.YEAR) - age;
            Calendar cal = new GregorianCalendar(year, Calendar.FEBRUARY, 1);
            builder.setBirthday(cal.getTime());
        }
        if (customTargeting.size() > 0) {
            for (String key : customTargeting.keySet()) {
                builder.addCustomTargeting(key, customTargeting.get(key));
            }
        }
        if (location != null) {
            builder.setLocation(location);
        }

        // Pass in ANA bid data, if any
        if (anaBid != null) {
            Bundle extras = new Bundle();
            // The extras are attached to the custom event banner class, so the ad unit id and bid
            // id are passed to that custom event.
            extras.putString("ad_unit_id", adUnitId);
            extras.putString("bid_id", anaBid.getBidId());
            builder.addCustomEventExtrasBundle(sh.whisper.ads.AnaCustomEventBanner.class, extras);
            // Bid targeting values are read as strings. An exception, such as from a missing
            // targeting map or a non-primitive value, is logged and skips the remaining keys,
            // while targeting already added stays in the request.
            try {
                builder.addCustomTargeting("w_ana_bid_id", anaBid.getBidId());
                for (String key : anaBid.getTargeting().keySet()) {
                    String value = anaBid.getTargeting().get(key).getAsString();
                    builder.addCustomTargeting(key, value);
                    Logger.verbose(TAG, "Adding targeting - " + key + " : " + value);
                }
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            }
        }
        return builder.build();
    }

    private AdSize getAdSize()
    {
        // Any size type other than the two matched falls back to a standard banner.
        switch (adSize) {
            case BANNER:
                return AdSize.BANNER;
            case MEDIUM_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.BANNER;
        }
    }

    private FrameLayout.LayoutParams createLayoutParams()
    {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // For other size types the width and height stay MATCH_PARENT (-1), and getAnaAdController
        // passes that on as the ANA ad size.
        switch (adSize) {
            case BANNER:
                lp.width = context.getResources().getDimensionPixelSize(BrireNoResources.Dimens.banner_width);
                lp.height = context.getResources().getDimensionPixelSize(BrireNoResources.Dimens.banner_height);
                break;
            case MEDIUM_RECTANGLE:
                lp.width = context.getResources().getDimensionPixelSize(BrireNoResources.Dimens.medium_rect_width);
                lp.height = context.getResources().getDimensionPixelSize(BrireNoResources.Dimens.medium_rect_height);
                break;
        }
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * Gets the outcome of loadAd: a ready or failed DFP ad with its request, or an ANA controller
     * when a bid is rendered directly or after a timeout.
     */
    public interface AdLoadListener
    {
        void onDfpAdReady(PublisherAdView adView, PublisherAdRequest dfpRequest);
        void onDfpAdFailedToLoad(int errorCode, PublisherAdRequest dfpRequest);
        void onAnaAdReady(AnaAdController anaAdController);
    }
}
