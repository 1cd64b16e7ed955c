/*
 * Keeps one process-wide manager that must be set up by init before bids are requested. init
 * checks its input, configures ApiClient, Tracker, device info and ad state, and then starts a
 * session request. A successful response sets the viewability delay and loads each returned URL in
 * a new WebView that is not added to any layout, for cookie sync. After init, requestLocationAd
 * creates a BidManager for each cohort on first use. Later calls find that manager by cohort to
 * mark wins, report ad request results and fetch bids, and send a "Bid Manager Not Found" tracking
 * event when no manager exists.
 */
package ai.brireno.medialabads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.HashMap;

import sh.whisper.tracking.Tracker;

class AnaManager
{
    private static final String TAG = "Ana";
    /**
     * Created when the class loads; getInstance always returns this one object, so all callers
     * share the cohort map and the initialized flag.
     */
    private static final AnaManager INSTANCE = new AnaManager();
    /**
     * Maps each cohort string to its BidManager; getBidManager adds entries and only
     * removeBidManager drops them.
     */
    private HashMap<String, BidManager> bidManagers = new HashMap<>();
    /**
     * Set to true by init only after every check and setup step has passed; guarded methods throw
     * IllegalStateException until then.
     */
    private boolean initialized;
    /**
     * Read from the application context in init and passed to the session request and to each new
     * BidManager; null before init.
     */
    private String packageName;

    static AnaManager getInstance()
    {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private void syncAnaCookies(final Context context)
    {
        // Reads the user id that init stored in AdState just before it called this method.
        String userId = AdState.getInstance().getUserId();
        // The response is read through isSuccessful(), which gates success, body(), and code(), which
        // is reported on failure.
        ApiClient.getInstance().requestSession(userId, packageName).enqueue(new retrofit2.Callback<SessionInfo>() {
            @Override
            public void onResponse(retrofit2.Call<SessionInfo> call, retrofit2.Response<SessionInfo> response)
            {
                if (response.isSuccessful()) {
                    SessionInfo session = response.body();
                    if (session != null) {
                        // The delay is applied before any cookie sync page loads, and also when
                        // the session carries no URLs.
                        ViewabilityTracker.setVisibilityDelay(session.getViewedWaitTime());
                        if (session.getUrls() != null) {
                            // Each URL gets its own new WebView built on the application context,
                            // so N URLs start N separate page loads, each with its own started and
                            // finished tracking events.
                            for (String url : session.getUrls()) {
                                Tracker.getInstance().track("ANA Cookie Sync Started");
                                WebView webView = new WebView(context);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageStarted(WebView view, String url,
                                                              Bitmap favicon)
                                    {
                                        super.onPageStarted(view, url, favicon);

                                        Logger.verbose(TAG, "ANA cookie sync - onPageStarted: "
                                                + url);
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url)
                                    {
                                        super.onPageFinished(view, url);
                                        Tracker.getInstance().track("ANA Cookie Sync Finished");

                                        Logger.verbose(TAG, "ANA cookie sync - onPageFinished: "
                                                + url);
                                    }

                                    // Shared by the HTTP, network and SSL error callbacks, so all
                                    // three log the same way and send the numeric code as the
                                    // extra value of the tracking event.
                                    private void reportError(int code, String msg,
                                                             String failingUrl)
                                    {
                                        Logger.error(TAG, "ANA cookie sync error - code: " + code
                                                + " message: " + msg + " url: " + failingUrl);

                                        Tracker.getInstance().track("ANA Cookie Sync Error",
                                                new Pair<>("object_type", "ANA"),
                                                new Pair<>("extra", String.valueOf(code)));
                                    }

                                    @Override
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    public void onReceivedHttpError(WebView view,
                                                                    WebResourceRequest request,
                                                                    WebResourceResponse errorResponse)
                                    {
                                        super.onReceivedHttpError(view, request, errorResponse);
                                        // A request with no URL is reported with the literal text
                                        // null.
                                        String failingUrl = (request.getUrl() == null ? "null" :
                                                request.getUrl().toString());
                                        reportError(errorResponse.getStatusCode(),
                                                errorResponse.getReasonPhrase(), failingUrl);

                                    }

                                    @Override
                                    public void onReceivedError(WebView view, int code, String msg,
                                                                String failingUrl)
                                    {
                                        super.onReceivedError(view, code, msg, failingUrl);
                                        reportError(code, msg, failingUrl);
                                    }

                                    @Override
                                    public void onReceivedSslError(WebView view,
                                                                   SslErrorHandler handler,
                                                                   SslError error)
                                    {
                                        // The base WebViewClient implementation cancels the load,
                                        // so an SSL error ends that cookie sync page; the primary
                                        // SslError code is what gets reported.
                                        super.onReceivedSslError(view, handler, error);
                                        reportError(error.getPrimaryError(), error.toString(),
                                                error.getUrl());
                                    }
                                });
                                webView.loadUrl(url);
                            }
                        }
                    }
                } else {
                    // A non-2xx response means no viewability delay is set, no cookie sync runs
                    // and no tracking event is sent.
                    Logger.error(TAG, "Session init failed: " + response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SessionInfo> call, Throwable t)
            {
                // A transport failure is only logged. init has already set initialized, so the
                // manager stays usable without a session.
                Logger.error(TAG, "Session init failed: " + t);
            }
        });
    }

    /**
     * Returns the BidManager for a cohort, creating and storing one on first use. Later calls with
     * the same cohort get the same instance until removeBidManager drops it. A null cohort is a
     * valid HashMap key and gets its own manager.
     */
    private BidManager getBidManager(String cohort)
    {
        BidManager bidManager = bidManagers.get(cohort);
        if (bidManager == null) {
            bidManager = new BidManager(packageName, cohort, ApiClient.getInstance(),
                    Tracker.getInstance());
            bidManagers.put(cohort, bidManager);
        }
        return bidManager;
    }

    /**
     * Called first by the methods that need init's state, so none of their other steps run on a
     * manager that is not set up.
     */
    private void checkInitialized()
    {
        if (!initialized) {
            throw new IllegalStateException("Must call init first.");
        }
    }

    void requestLocationAd(Context context, String cohort, double lat, double lon, ValueCallback<Bid> callback)
    {
        checkInitialized();

        BidManager bidManager = getBidManager(cohort);
        // An exact 0,0 is taken to mean there is no fix and asks for location by IP: (0, 0) gives
        // ip, while (0, 12.5) or (48.1, 0) gives gps.
        String locationType = (lat == 0D && lon == 0D ? "ip" : "gps");
        bidManager.requestBids(context, lat, lon, locationType, callback);
    }

    /**
     * Synchronized and runs once: after initialized is true, later calls return without checking
     * or changing anything. The checks throw before any other singleton is touched, but
     * packageName is already set when the userId check or the api key lookup fails.
     */
    synchronized void init(Context context, String userId, String adUnitId, int age, Gender gender)
    {
        if (!initialized) {
            if (context == null) {
                throw new IllegalArgumentException("Context is null.");
            } else {
                // Uses the application context from here on, so the resources read below and the
                // WebViews made during cookie sync are built on it rather than on the caller's
                // context.
                context = context.getApplicationContext();
                packageName = context.getPackageName();
            }
            if (TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("userID is null or empty.");
            }
            // getIdentifier returns 0 when the app package has no string resource named
            // ana_api_key, and init stops there.
            int apiKeyId = context.getResources()
                    .getIdentifier("ana_api_key", "string", context.getPackageName());
            if (apiKeyId == 0) {
                throw new IllegalStateException("String resource 'ana_api_key' not found.");
            }
            Log.v(TAG, "Initializing BrireNoAds v2.3.1");

            AnaAdController.setAdUnitId(adUnitId);

            // The version stays null when the package lookup fails, and the publisher version on
            // ApiClient is then left unset.
            String appVersion = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            context.getPackageName(), 0);
                    if (packageInfo != null) {
                        appVersion = packageInfo.versionName;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(TAG, e.toString());
                }
            }
            if (appVersion != null) {
                ApiClient.getInstance().setPublisherVersion(appVersion);
            }

            Tracker.getInstance().init(context, userId);
            ApiClient.getInstance().setApiKey(context.getResources().getString(apiKeyId));
            // An UnsupportedOperationException from the user agent lookup is ignored without
            // logging, and any other exception is logged. In both cases no web user agent is set
            // and init goes on.
            try {
                ApiClient.getInstance().setWebUserAgent(
                        WebSettings.getDefaultUserAgent(context));
            } catch (Exception e) {
                if (!(e instanceof UnsupportedOperationException)) {
                    Logger.error(TAG, e.toString());
                }
            }
            DeviceInfo.getInstance().fetchAdvertisingInfo(context);
            AdState.getInstance().set(userId, age, gender);
            // Marked initialized before cookie sync starts, so bid calls work while the session
            // request is still pending and also if it fails.
            initialized = true;

            syncAnaCookies(context);
        }
    }

    /**
     * Dropping the manager discards its state, and the next requestLocationAd for the same cohort
     * builds a new one. Removing an unknown cohort only sends a tracking event.
     */
    void removeBidManager(String cohort)
    {
        checkInitialized();
        if (bidManagers.remove(cohort) != null) {
            Logger.verbose(TAG, "Removed bid manager object from map");
        } else {
            Tracker.getInstance().track("ANA Bid Manager Not Found",
                    new Pair<>("cohort", cohort));
        }
    }

    /**
     * Unlike requestLocationAd, this method and getBid do not call checkInitialized. Before init
     * the map is empty, so they only send a not-found tracking event.
     */
    void markBidAsWon(String cohort, String bidId)
    {
        BidManager bidManager = bidManagers.get(cohort);
        if (bidManager != null) {
            bidManager.markBidAsWon(bidId);
        } else {
            Tracker.getInstance().track("ANA Bid Manager Not Found",
                    new Pair<>("cohort", cohort));
        }
    }

    /**
     * Passes the outcome of a cohort's ad request, with its code, bid id and request, to that
     * cohort's BidManager.
     */
    void onAdRequestCompleted(String cohort, boolean success, int code, String bidId, PublisherAdRequest dfpRequest)
    {
        checkInitialized();
        BidManager bidManager = bidManagers.get(cohort);
        if (bidManager != null) {
            bidManager.onAdRequestCompleted(success, code, bidId, dfpRequest);
        } else {
            Tracker.getInstance().track("ANA Bid Manager Not Found",
                    new Pair<>("cohort", cohort));
        }
    }

    /**
     * Returns the manager's active bid for the id, or null, after a tracking event, when the
     * cohort has no manager.
     */
    Bid getBid(String cohort, String bidId)
    {
        BidManager bidManager = bidManagers.get(cohort);
        if (bidManager != null) {
            return bidManager.getActiveBid(bidId);
        }
        Tracker.getInstance().track("ANA Bid Manager Not Found",
                new Pair<>("cohort", cohort));
        return null;
    }


    boolean isInitialized()
    {
        return initialized;
    }
}
