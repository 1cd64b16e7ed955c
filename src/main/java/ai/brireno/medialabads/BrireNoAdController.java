/*
 * Drives one refreshing ad slot. loadAd asks AnaManager for a location bid and passes it to
 * DfpAdLoader. The adListener callbacks swap the shown view, report through ViewCallback and call
 * completeAdRequest, which reports to AnaManager, tracks the attempt and schedules the next
 * refresh on a main-thread Handler. loadInProgress, requestStartTime and currentBid span one load
 * cycle and are reset when it completes. startRefreshTimer must run on the main thread; pause,
 * resume and destroy drive the shown view's lifecycle and the refresh flag.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.whisper.tracking.Tracker;

/**
 *  Tracks ad loading progress and refresh state, and keeps the ad loading strategy in one place.
 */
class BrireNoAdController {
    /**
     * Gets the new view, or null when the shown view stays, the load failed or a load was already
     * running.
     */
    public interface ViewCallback {
        void onAdLoaded(View view);
    }

    private Context context;
    private String cohort;
    private DfpAdLoader adLoader;
    /**
     * Set only when an Ana ad is shown, so teardown goes through the controller rather than the
     * bare view.
     */
    private AnaAdController anaAdView;
    private Handler handler;
    private int refreshIntervalSeconds;
    /**
     * True from loadAd until completeAdRequest; while set, further loadAd calls report null and
     * return.
     */
    private boolean loadInProgress;
    /**
     * Uptime millis at load start; gives the tracked duration and shortens the next refresh delay.
     */
    private long requestStartTime;
    /**
     * Read by completeAdRequest and trackAdAttempt before being cleared at the end of the cycle.
     */
    private Bid currentBid;
    /**
     * A refresh is scheduled only while this is true and the interval is positive.
     */
    private boolean refreshEnabled;
    /**
     * The view last handed out; incoming ads equal to it are treated as repeats.
     */
    private View adView;

    private ViewCallback listener;

    private double latitude;
    private double longitude;

    /**
     * Serializes currentBid for tracking and leaves out every field annotated with Bid.BidField.
     */
    private Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            return fieldAttributes.getAnnotation(Bid.BidField.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }).create();

    BrireNoAdController(Context context,
                         String cohort,
                         DfpAdLoader adLoader,
                         int refreshIntervalSeconds,
                         ViewCallback listener) {

        // cohort is not checked and may be null. destroy guards for that.
        if(context == null ||
                adLoader == null ||
                listener == null) {

            // Thrown before any field is set.
            throw new IllegalArgumentException("All arguments must be non-null");
        }

        this.context = context;
        this.cohort = cohort;
        this.adLoader = adLoader;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.listener = listener;
        // Main-looper handler, so refreshes and the loads they start run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void scheduleAdRefresh(long duration) {
        if(this.refreshEnabled && this.refreshIntervalSeconds > 0) {
            // Refresh after the refresh interval minus the time it took to load the ad
            long delay = this.refreshIntervalSeconds * 1000 - duration;
            Logger.verbose("BrireNoAdController", "scheduleAdRefresh with delay: " + delay);
            // Removing first keeps at most one refresh pending.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delay >= 0 ? delay : 0);
        }
    }

    private void completeAdRequest(boolean success, PublisherAdRequest request, int errorCode) {

        Logger.verbose("BrireNoAdController", "completeAdRequest");

        // The bid id is read before currentBid is cleared below; request is null for Ana ads.
        AnaManager.getInstance().onAdRequestCompleted(this.cohort,
                success,
                errorCode,
                currentBid != null ? currentBid.getBidId() : null,
                request);

        long duration = SystemClock.uptimeMillis() - requestStartTime;
        scheduleAdRefresh(duration);
        // Must run before currentBid is cleared, since it embeds the bid in extra_json.
        trackAdAttempt(success, request != null, duration, errorCode);
        currentBid = null;
        // Cleared last, so loadAd accepts a new load only after reporting is done.
        loadInProgress = false;
    }

    void startRefreshTimer(boolean isPanelVisible) {
        Logger.verbose("BrireNoAdController", "startRefreshTimer");

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }

        loadAd();
        // Panel visibility decides whether completions of this and later loads schedule refreshes.
        refreshEnabled = isPanelVisible;
    }

    private void trackAdAttempt(boolean success, boolean dfpAd, long duration, int errorCode) {
        List<Pair<String,Object>> attrs = new ArrayList<>();

        if(!success) {
            attrs.add(new Pair<>("extra", String.valueOf(errorCode)));
        }

        attrs.add(new Pair<>("cohort",cohort));
        attrs.add(new Pair<>("duration", String.valueOf(duration)));
        // A present PublisherAdRequest marks the attempt DFP; the null request from the Ana path
        // marks it ANA.
        attrs.add(dfpAd ? new Pair<>("object_type", "DFP") : new Pair<>("object_type", "ANA"));

        JsonObject json = new JsonObject();

        // Targeting key-values are copied into extra_json; a null map adds nothing.
        Map<String, String> customTargeting = adLoader.getCustomTargeting();

        if(customTargeting != null) {
            for(String key : customTargeting.keySet()) {
                json.addProperty(key, customTargeting.get(key));
            }
        }

        if(currentBid != null) {
            json.add("ana_bid", gson.toJsonTree(currentBid));
        }

        attrs.add(new Pair<>("extra_json", json));

        String event = success ? "Ad Attempt Succeeded" : "Ad Attempt Failed";

        Tracker.getInstance().track(event, attrs.toArray(new Pair[attrs.size()]));
    }

    private DfpAdLoader.AdLoadListener adListener = new DfpAdLoader.AdLoadListener() {

        @Override
        public void onDfpAdReady(PublisherAdView publisherAdView, PublisherAdRequest request) {
            Logger.verbose("BrireNoAdController", "onDfpAdLoaded");
            // A null view, or the one already shown, leaves the current view in place and reports
            // null. After destroy (listener is then null) a late ad is released, not kept.
            if (listener == null) {
                if (publisherAdView != null) {
                    publisherAdView.destroy();
                }
            } else if (publisherAdView == null || publisherAdView.equals(adView)) {
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            } else {
                // The old view is detached and released first, so only one ad view is held.
                removeAndDestroyOldAd();
                // Resumed before being handed out so the new ad is active when shown.
                publisherAdView.resume();
                adView = publisherAdView;
                if (listener != null) {
                    listener.onAdLoaded(adView);
                }
            }
            // Every branch, including late ads after destroy, completes the request, so
            // loadInProgress is cleared.
            completeAdRequest(true, request, 0);
        }

        @Override
        public void onAnaAdReady(AnaAdController anaAdController) {
            Logger.verbose("BrireNoAdController", "onAnaAdLoaded");
            if (listener == null) {
                if (anaAdController != null) {
                    anaAdController.destroy();
                }
            } else if (anaAdController == null || anaAdController.getView().equals(adView)) {
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            } else {
                removeAndDestroyOldAd();
                anaAdView = anaAdController;
                adView = anaAdView.getView();
                if (listener != null) {
                    listener.onAdLoaded(adView);
                }
            }
            // The null request makes this attempt count as ANA in tracking.
            completeAdRequest(true, null, 0);
        }

        @Override
        public void onDfpAdFailedToLoad(int errorCode, PublisherAdRequest request) {
            Logger.verbose("BrireNoAdController", "onAdFailedToLoad");
            // On failure the current view stays and the listener gets null.
            if (listener != null) {
                listener.onAdLoaded(null);
            }
            completeAdRequest(false, request, errorCode);
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through loadAd, so a refresh that fires during a load is rejected by the
            // in-progress check.
            loadAd();
        }
    };

    private void loadAd() {

        Logger.verbose("BrireNoAdController", "loadAd inner");

        if(loadInProgress) {
            Logger.error("BrireNoAdController", "Ad load already in progress");

            // A rejected load still reports null, so the caller is never left waiting.
            if(listener != null) {
                listener.onAdLoaded(null);
            }
            return;
        }

        loadInProgress = true;
        requestStartTime = SystemClock.uptimeMillis();

        // Cleared again so only the bid delivered by this cycle's callback is reported.
        currentBid = null;

        // The callback stores the bid and starts the loader with it; the outcome returns through
        // adListener.
        AnaManager.getInstance().requestLocationAd(context, cohort, latitude, longitude, new ValueCallback<Bid>() {
            @Override
            public void onReceiveValue(Bid bid) {
                currentBid = bid;
                adLoader.loadAd(currentBid, adListener);
            }
        });

        // Tracked only for loads that actually start.
        Tracker.getInstance().track("Ad Attempt Made", new Pair<>("cohort", cohort));
    }

    private void removeAndDestroyOldAd() {
        Logger.verbose("BrireNoAdController", "removeAndDestroyOldAd");

        if(adView != null) {

            ViewParent parent = adView.getParent();

            // The old view is detached when its parent is a ViewGroup, and released and forgotten
            // in any case.
            if(parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }

            // A replaced DFP view is only paused, while an Ana view is destroyed.
            if(adView instanceof PublisherAdView) {
                ((PublisherAdView)adView).pause();
            } else if(adView instanceof AnaAdView) {
                // The controller is used when held so it is released and forgotten as well.
                if(anaAdView != null) {
                    anaAdView.destroy();
                    anaAdView = null;
                } else {
                    ((AnaAdView)adView).destroy();
                }
            }

            adView = null;
        }
    }

    private void cancelRefresh() {
        // Clearing the flag too keeps later completions from rescheduling.
        refreshEnabled = false;
        handler.removeCallbacks(refreshRunnable);
    }

    /*package*/ void pause() {
        Logger.verbose("BrireNoAdController", "pause");
        // Pausing also disables refresh until resume turns it back on.
        cancelRefresh();
        if(adView != null) {
            if(adView instanceof PublisherAdView) {
                ((PublisherAdView)adView).pause();
            } else if(adView instanceof AnaAdView) {
                if(anaAdView != null) {
                    anaAdView.pause();
                } else {
                    ((AnaAdView)adView).pause();
                }
            }
        }
    }

    /*package*/ void destroy() {
        Logger.verbose("BrireNoAdController", "destroy");
        cancelRefresh();
        if(adView != null) {
            if(adView instanceof PublisherAdView) {
                ((PublisherAdView)adView).destroy();
            } else if(adView instanceof AnaAdView) {
                if(anaAdView != null) {
                    anaAdView.destroy();
                    anaAdView = null;
                } else {
                    ((AnaAdView)adView).destroy();
                }
            }
            adView = null;
        }
        // Skipped for a null cohort, which the constructor allows.
        if(cohort != null) {
            AnaManager.getInstance().removeBidManager(cohort);
        }
        // Cleared last; adListener then treats arriving ads as late and destroys them.
        listener = null;
    }

    /*package*/ void resume(boolean mustAttemptBid) {
        Logger.verbose("BrireNoAdController", "resume");
        if(adView != null) {
            if(adView instanceof PublisherAdView) {
                ((PublisherAdView)adView).resume();
            } else if(adView instanceof AnaAdView) {
                if(anaAdView != null) {
                    anaAdView.resume();
                } else {
                    ((AnaAdView)adView).resume();
                }
            }
        }
        // With mustAttemptBid the next load waits a full interval, e.g. 30 s gives 30000 ms, since
        // the duration passed is 0.
        refreshEnabled = mustAttemptBid;
        if(refreshEnabled) {
            scheduleAdRefresh(0);
        }
    }
}
