package ai.brireno.medialabads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sh.whisper.tracking.Tracker;

/**
 * Renders one won ANA bid. The bid's HTML creative is loaded into a WebView that is child 0 of an
 * AnaAdView sized to the slot. Impression pixels fire when the creative is rendered, view pixels
 * once ViewabilityTracker has seen half of the ad for a second, and click pixels when the creative
 * opens a link. mraid:// commands from the creative go to MraidFeatureManager.
 */
class AnaAdController
{
    private static final String TAG = "AnaAdController";
    /**
     * With REQUIRED_VISIBLE_MILLIS, this means the view pixels wait until at least half of the ad
     * has stayed visible for 1000 ms.
     */
    private static final float MIN_VISIBLE_RATIO = 0.5f;
    private static final long REQUIRED_VISIBLE_MILLIS = 1000;
    /**
     * One client serves the pixels of every controller, so they all share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient pixelClient = new OkHttpClient();
    /**
     * Set once by AnaManager.init; used for tracking when a controller is built without an ad unit.
     */
    private static String defaultAdUnitId;

    private final String adUnitId;
    private final Bid bid;
    private final CustomEventBannerListener listener;
    private final MraidFeatureManager mraidFeatureManager;
    private final AnaAdView adView;
    private final WebView webView;
    private final ViewabilityTracker.TrackedView trackedView;

    static void setAdUnitId(String adUnitId)
    {
        defaultAdUnitId = adUnitId;
    }

    /**
     * @param listener the DFP custom-event listener told of clicks, or null when rendered directly
     * @param interstitial fills the parent instead of taking the given pixel size
     */
    @SuppressLint("SetJavaScriptEnabled")
    AnaAdController(Context context, int widthPx, int heightPx, String adUnitId, Bid bid,
                    CustomEventBannerListener listener, boolean interstitial,
                    MraidFeatureManager mraidFeatureManager)
    {
        // A null or empty ad unit falls back to the one given to setAdUnitId. It stays null if
        // that was never called.
        this.adUnitId = TextUtils.isEmpty(adUnitId) ? defaultAdUnitId : adUnitId;
        this.bid = bid;
        this.listener = listener;
        this.mraidFeatureManager = mraidFeatureManager;

        adView = new AnaAdView(context);
        // An interstitial ignores widthPx and heightPx. A banner keeps its exact pixel size,
        // centred in the parent.
        adView.setLayoutParams(interstitial
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER));

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true keeps every navigation out of the WebView, so the creative never
                // replaces itself. Each link becomes either an MRAID command or a click.
                handleUrl(url);
                return true;
            }
        });
        adView.addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadDataWithBaseURL(null, bid.getCreative(), "text/html", "UTF-8", null);

        Logger.verbose(TAG, "Rendered bid: " + bid.getBidId());
        // Impression pixels fire as soon as the load is started, not when the page finishes.
        // Nothing here checks whether the creative rendered.
        firePixels(bid.getImpressionPixels());
        track("ANA Ad Impression");

        // The view pixels and the "ANA Ad Viewed" event are sent from this listener when the
        // tracker reports the view.
        trackedView = ViewabilityTracker.getInstance().new TrackedView(adView, MIN_VISIBLE_RATIO,
                REQUIRED_VISIBLE_MILLIS, new ViewabilityTracker.ViewTrackedListener() {
            @Override
            public void onViewTracked(View view)
            {
                firePixels(AnaAdController.this.bid.getViewPixels());
                track("ANA Ad Viewed");
            }
        });
        // Registered after the view and WebView are in place. destroy() removes it again.
        ViewabilityTracker.getInstance().addView(trackedView);
    }

    AnaAdView getView()
    {
        return adView;
    }

    void pause()
    {
        adView.pause();
    }

    void resume()
    {
        adView.resume();
    }

    void destroy()
    {
        // Unregistered before the view is destroyed, so the tracker stops checking it first.
        ViewabilityTracker.getInstance().removeView(trackedView);
        adView.destroy();
    }

    /**
     * mraid://open, playVideo, storePicture and createCalendarEvent run the MRAID feature; any
     * other link is a click that opens outside the app.
     */
    private void handleUrl(String url)
    {
        Uri uri = Uri.parse(url);
        // Only the mraid scheme carries commands. The host names the command and the query carries
        // its argument.
        if ("mraid".equals(uri.getScheme())) {
            String command = uri.getHost();
            if ("open".equals(command)) {
                onClick(uri.getQueryParameter("url"));
            } else if ("playVideo".equals(command)) {
                mraidFeatureManager.playVideo(uri.getQueryParameter("url"));
            } else if ("storePicture".equals(command)) {
                mraidFeatureManager.storePicture(uri.getQueryParameter("url"));
            } else if ("createCalendarEvent".equals(command)) {
                // Calendar events take their argument from eventJSON, not from url.
                mraidFeatureManager.addCalendarEvent(uri.getQueryParameter("eventJSON"));
            } else {
                // An unknown command is only logged. No click pixels fire for it.
                Logger.warn(TAG, "Unsupported MRAID command: " + url);
            }
        } else {
            onClick(url);
        }
    }

    private void onClick(String url)
    {
        Logger.verbose(TAG, "Click: " + url);
        // Pixels and tracking go out before the link opens. The DFP listener is told only when one
        // was given.
        firePixels(bid.getClickPixels());
        track("ANA Ad Clicked");
        if (listener != null) {
            listener.onAdClicked();
        }
        mraidFeatureManager.openUrl(url);
    }

    private void track(String event)
    {
        // cohort is null when neither the constructor nor setAdUnitId supplied an ad unit.
        Tracker.getInstance().track(event,
                new Pair<>("cohort", adUnitId),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", bid.getBidId()),
                new Pair<>("placement_id", bid.getPlacementId()),
                new Pair<>("domain", bid.getBidderName()));
    }

    /**
     * Each pixel is a GET whose answer is dropped.
     */
    private static void firePixels(String[] urls)
    {
        // A bid with no pixel array fires nothing.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Empty entries are skipped, and the remaining pixels still fire.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            try {
                // enqueue runs on OkHttp's dispatcher threads, so the calling thread does not wait
                // for the pixel.
                pixelClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Logger.error(TAG, "Pixel failed: " + call.request().url() + " - " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                    {
                        // The body must be closed, or its connection is not handed back to the
                        // pool.
                        response.close();
                    }
                });
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "Bad pixel url: " + url);
            }
        }
    }
}
