/*
 * Exercises the banner and native ad paths against the shared local ad server, with debug mode on
 * so that banners are created. Each test starts real activities through Robolectric and idles the
 * main looper until the server has recorded the expected bids, invalidations and tracking events.
 * It then checks what the screen shows. A purchase reported by the billing client, or bus event
 * 133, must hide banners and drop ad rows.
 */
package com.drateza.comic.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.billing.AdBlocker;
import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.activity.YoutubePlayerActivity;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.google.gson.JsonObject;
import com.ralmevia.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ai.brireno.medialabads.BrireNoAdView;
import server.AdServer;

/** J31-J33: the debug-mode banner through a bid, event 133, the ad-free gate, tracking, native-ad slots. */
public class BannerAdTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each controller a test starts is kept so that reset can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private AdServer ads;

    @Before
    public void debugAds() throws IOException {
        ads = AdServer.shared();
        // The shared server keeps its records across tests, so clearing them here makes counts
        // such as one bid request refer to this test alone.
        ads.clear();
        AppConfig.debugMode = true;
        AppSettings settings = AppSettings.getInstance(app);
        // Settings start from a known state: an empty user id, no lock hash, feedback already
        // shown, and no purchases from the billing client.
        settings.setUserId("");
        settings.setLockHash(null);
        settings.setFeedbackShown(true);
        BillingClient.setPurchasesForTest(null);
    }

    @After
    public void reset() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();   // releases the SDK's bid managers
        // debugMode is static, so it is switched off again for the tests that follow.
        AppConfig.debugMode = false;
        BillingClient.setPurchasesForTest(null);
        AppSettings.getInstance(app).setUserId("");
    }

    private MainActivity launch() {
        // The manifest's launcher intent is passed, so MainActivity sees the action and categories
        // a launcher sends.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c);
        // Idling runs the work that setup posted before the test looks at the screen.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static Fragment open(MainActivity main, int drawerItem) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the drawer handled the item; the fragment
        // now in R.id.content is then returned.
        assertTrue(nav.getMenu().performIdentifierAction(drawerItem, 0));
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private JsonObject tracked(String event) {
        // Returns the first tracked event with that name, or null while none has arrived.
        for (JsonObject o : ads.getTracked()) if (event.equals(o.get("event").getAsString())) return o;
        return null;
    }

    @Test
    public void bidBannerRendersInAllTracksAndGoesOnPurchaseEvent133() {
        MainActivity main = launch();
        ViewGroup box = open(main, R.id.all).getView().findViewById(R.id.fg_banner_container);
        BrireNoAdView banner = (BrireNoAdView) box.getChildAt(0);
        // Waits until the banner holds a creative and the success event is tracked, or until
        // waitFor's ten seconds run out.
        waitFor(() -> banner.getChildCount() > 0 && tracked("Ad Attempt Succeeded") != null);
        assertEquals(View.VISIBLE, box.getVisibility());
        ViewGroup creative = (ViewGroup) banner.getChildAt(0);
        assertEquals("AnaAdView", creative.getClass().getSimpleName());
        assertTrue(creative.getChildAt(0) instanceof WebView);
        // Exactly one bid request shows the banner asked only once.
        assertEquals(1, ads.getBidRequests().size());
        waitFor(() -> ads.getInvalidatedBids().size() == 1 && tracked("ANA Ad Impression") != null);
        assertEquals("bid-", ads.getInvalidatedBids().get(0).substring(0, 4));   // the won bid is spent
        JsonObject impression = tracked("ANA Ad Impression");
        // The impression's object_id equals the invalidated bid id, which ties the tracking event
        // to the spent bid.
        assertEquals(ads.getInvalidatedBids().get(0), impression.get("object_id").getAsString());
        assertEquals(app.getPackageName(), impression.get("app_name").getAsString());
        // uid stays JSON null only while Tracker.init has not been given a user, so a value here
        // shows init ran before the impression.
        assertFalse(impression.get("uid").isJsonNull());
        assertEquals("ANA", tracked("Ad Attempt Succeeded").get("object_type").getAsString());

        // the store reports a purchase when the main screen resumes: ads blocked, event 133 hides the banner
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"block_code_month\",\"purchaseState\":0}", "sig")));
        // Pausing and resuming makes the main screen query the billing client, which now reports
        // the block_code_month purchase.
        started.get(0).pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(AdBlocker.isAdsBlocked());
        assertEquals(View.GONE, box.getVisibility());

        // blocked: the next banner screen gets none and asks for no bid
        ViewGroup latest = open(main, R.id.latest_updates).getView().findViewById(R.id.fg_banner_container);
        assertEquals(View.GONE, latest.getVisibility());
        assertEquals(0, latest.getChildCount());
        // The count is still one, so the blocked screen sent no bid request.
        assertEquals(1, ads.getBidRequests().size());
    }

    @Test
    public void noBidAndDfpDeclineLeaveThePlayerBannerHidden() {
        // With bidding off the banner falls back to DFP, which declines with its no-fill code.
        ads.setBidding(false);
        Intent intent = new Intent(app, YoutubePlayerActivity.class).putExtra("VIDEO_ID", "v1");
        ActivityController<YoutubePlayerActivity> c = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
        started.add(c);
        ViewGroup box = c.get().findViewById(R.id.banner_container);
        BrireNoAdView banner = (BrireNoAdView) box.getChildAt(0);
        waitFor(() -> tracked("Ad Attempt Failed") != null);
        JsonObject failed = tracked("Ad Attempt Failed");
        assertEquals("DFP", failed.get("object_type").getAsString());
        assertEquals("3", failed.get("extra").getAsString());   // DFP's no-fill code
        assertEquals(1, ads.getBidRequests().size());
        assertEquals(View.GONE, box.getVisibility());           // the load listener got false
        assertEquals(0, banner.getChildCount());

        AppConfig.debugMode = false;                            // the setting's default: no banner is made
        ActivityController<YoutubePlayerActivity> off = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
        started.add(off);
        assertEquals(0, ((ViewGroup) off.get().findViewById(R.id.banner_container)).getChildCount());
        // Still one request: the second player screen, built with debug mode off, asked for no
        // bid.
        assertEquals(1, ads.getBidRequests().size());
    }

    @Test
    public void aBannerClosedBeforeItsBidArrivesKeepsNoAd() throws Exception {
        Intent intent = new Intent(app, YoutubePlayerActivity.class).putExtra("VIDEO_ID", "v1");
        // Only create, start and resume run, so the activity can be torn down while its bid
        // request is still out.
        ActivityController<YoutubePlayerActivity> c = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).create().start().resume();
        BrireNoAdView banner = (BrireNoAdView) ((ViewGroup) c.get().findViewById(R.id.banner_container)).getChildAt(0);
        c.pause().stop().destroy();                             // the bid request is still out
        waitFor(() -> tracked("ANA Ad Impression") != null);   // the late ad was built
        // adLoader and its adView are private, so reflection reads them to see whether the late ad
        // was kept.
        Field loader = BrireNoAdView.class.getDeclaredField("adLoader");
        loader.setAccessible(true);
        Object controller = loader.get(banner);
        Field view = controller.getClass().getDeclaredField("adView");
        view.setAccessible(true);
        // A null adView means the ad built after destroy was dropped rather than attached to the
        // dead banner.
        assertNull(view.get(controller));
    }

    @Test
    public void nativeCardFillsItsSlotAndEvent133DropsAdRows() throws Exception {
        HomeFragment home = (HomeFragment) open(launch(), R.id.wallpaper);
        RecyclerView list = home.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // The feed's four rows have loaded; adTask is private, so reflection reads it, and the
        // test waits for it to finish before reading the rows again.
        Field task = HomeFragment.class.getDeclaredField("adTask");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> adTask = (AsyncTask<?, ?, ?>) task.get(home);
        assertNotNull(adTask);
        waitFor(() -> adTask.getStatus() == AsyncTask.Status.FINISHED);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Five rows, one more than the four loaded, so the native card took a slot of its own.
        assertEquals("[2, 3, 6, 2, 2]", types(adapter));   // the AppLovin card after the ad subject

        RxBus.getInstance().post(new BusEvent(133));
        ShadowLooper.idleMainLooper();
        // After event 133 only the three type-2 rows remain; both the type 3 row and the type 6
        // card are gone.
        assertEquals("[2, 2, 2]", types(adapter));
    }

    private static String types(BaseQuickAdapter<?, ?> adapter) {
        List<Integer> types = new ArrayList<>();
        // Each item of this adapter must implement MultiItemEntity, or the cast throws.
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(((MultiItemEntity) adapter.getItem(i)).getItemType());
        return types.toString();
    }
}
