/*
 * Robolectric tests that drive the ad SDK's classes directly. They cover the numeric dimension
 * ids, a bid reply that carries no bids, view tracking across a detach, and storing a picture from
 * a malformed address.
 */
package ai.brireno.medialabads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.AdServer;
import sh.whisper.tracking.Tracker;

/** The SDK's numeric dimen ids name the ad sizes in the app's compiled resources; bids, viewability, MRAID. */
@RunWith(RobolectricTestRunner.class)
public class BrireNoResourcesTest {
    @Test
    public void numericDimenIdsResolveToTheAdSizes() {
        // getDimension returns pixels, so each expected dp value is scaled by the display density.
        // With a density of 2, the 50dp banner height must read 100 within half a pixel.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        float dp = res.getDisplayMetrics().density;
        // The entry-name check shows the constant is the id of the resource named banner_height,
        // not just any id with the right size.
        assertEquals("banner_height", res.getResourceEntryName(BrireNoResources.Dimens.banner_height));
        assertEquals(50 * dp, res.getDimension(BrireNoResources.Dimens.banner_height), 0.5f);
        assertEquals(320 * dp, res.getDimension(BrireNoResources.Dimens.banner_width), 0.5f);
        assertEquals(250 * dp, res.getDimension(BrireNoResources.Dimens.medium_rect_height), 0.5f);
        assertEquals(300 * dp, res.getDimension(BrireNoResources.Dimens.medium_rect_width), 0.5f);
        assertEquals("notification_top_pad", res.getResourceEntryName(BrireNoResources.Dimens.notification_top_pad));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBidReplyWithoutBidsStillAnswersTheRequest() throws Exception {
        AdServer.shared();   // the SDK's one client, built on first use, points at the ad stand-in
        // The API client and its call are mocks, and enqueue answers at once with a successful
        // reply whose BidsResponse holds no bids, so no network is used.
        ApiClient api = mock(ApiClient.class);
        Call<BidsResponse> call = mock(Call.class);
        when(api.requestBids(any(), any())).thenReturn(call);
        doAnswer(a -> {
            ((Callback<BidsResponse>) a.getArgument(0)).onResponse(call, Response.success(new BidsResponse()));
            return null;
        }).when(call).enqueue(any());
        AdState.getInstance().set("uid", 0, Gender.NONE);
        boolean[] answered = {false};
        // answered becomes true only if the callback runs with a null bid; a callback that never
        // runs, or that delivers a bid, leaves it false.
        new BidManager("app", "unit", api, Tracker.getInstance())
                .requestBids(RuntimeEnvironment.getApplication(), 0, 0, "ip", bid -> answered[0] = bid == null);
        assertTrue(answered[0]);
    }

    @Test
    public void aViewDetachedBeforeItsDurationIsNotReportedViewed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View ad = new View(activity);
        root.addView(ad, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Idling the looper lets the layout pass give the ad its 100 by 100 size before tracking
        // begins.
        ShadowLooper.idleMainLooper();
        int[] viewed = {0};
        ViewabilityTracker tracker = ViewabilityTracker.getInstance();
        // The view counts as viewed after 1000 ms at least half visible, and the callback counts
        // each report.
        tracker.addView(tracker.new TrackedView(ad, 0.5f, 1000, v -> viewed[0]++));
        // The ad is detached before its second has passed. Three idle seconds later there must be
        // no report, so time spent detached does not count.
        root.removeView(ad);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, viewed[0]);
        // Once reattached, the same tracked view completes its duration and is reported exactly
        // once.
        root.addView(ad, new FrameLayout.LayoutParams(100, 100));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, viewed[0]);
    }

    @Test
    public void aMalformedPictureAddressIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The space in the address makes it malformed; the test passes as long as storePicture
        // returns without throwing.
        new MraidFeatureManager(app).storePicture("http://example.com/my picture.png");
    }
}
