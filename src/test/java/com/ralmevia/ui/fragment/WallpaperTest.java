/*
 * Exercises the wallpaper side of the app under Robolectric: the drawer's wallpaper feed, the
 * paged more grid, the video preview and setting the live wallpaper. The nested
 * LiveWallpaperManager shadow replaces WallpaperManager.getWallpaperInfo for every test in the
 * class, and a test makes the live wallpaper appear by setting its static component. Before each
 * test that component and the ad-loaded flag are cleared and the feedback prompt is marked shown.
 * Tests then build activities directly or through feed(), wait on adapters with the inherited
 * waitFor, and read started intents in order with started().
 */
package com.ralmevia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.ComicApplication;
import com.drateza.comic.api.ApiHostFilter;
import com.drateza.comic.ui.activity.BillingActivity;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.util.AppSettings;
import com.drateza.comic.util.AppUtils;
import com.drateza.manga.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralmevia.model.Wallpaper;
import com.ralmevia.service.VideoWallService;
import com.ralmevia.ui.activity.LeadingActivity;
import com.ralmevia.ui.activity.VideoPreviewActivity;
import com.ralmevia.ui.activity.WallpaperMoreActivity;
import com.ralmevia.ui.item.TypedContentItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AdServer;

/** J27-J29: the wallpaper feed, its paged grid, the video preview and the live wallpaper. */
@Config(shadows = WallpaperTest.LiveWallpaperManager.class)
public class WallpaperTest extends AppTest {
    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class of SDK 36
     * (android.app.wallpaper.WallpaperDescription) that the SDK 35 runtime lacks, so
     * WallpaperManager cannot load with it. This one keeps the live wallpaper that the system's
     * chooser sets ({@link #component}, set by the test) and reports it as WallpaperManager does.
     */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaperManager {
        /**
         * Static because Robolectric creates the shadow instances itself; null means no live
         * wallpaper is set.
         */
        static ComponentName component;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() throws Exception {
            // Returning null matches WallpaperManager when the current wallpaper is not a live
            // one.
            if (component == null) return null;
            Context app = RuntimeEnvironment.getApplication();
            // Resolves the service from the app's manifest with its metadata, which the
            // WallpaperInfo constructor reads; get(0) throws if the component resolves to no
            // service.
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                    new Intent().setComponent(component), PackageManager.GET_META_DATA);
            return new WallpaperInfo(app, services.get(0));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void settings() {
        // Cleared so a live wallpaper set in one test does not carry into the next; adsLoaded
        // false means no reward ad is on offer.
        LiveWallpaperManager.component = null;
        AppConfig.adsLoaded = false;
        AppSettings.getInstance(app).setFeedbackShown(true);
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drags the list up to its end, holds still and lifts (as often as asked, before any answer is read). */
    private static void dragToBottom(RecyclerView list, int times) {
        // Jumping to the last row first means every drag starts with the list already at its end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // Each pair is a time offset in ms and a y coordinate: the finger moves up from y 300 to
        // 100 within 20 ms, then rests for 980 ms until it lifts at 1000 ms, so the list ends
        // still at the bottom without a fling.
        float[][] moves = {{0, 300}, {10, 250}, {20, 100}, {990, 100}, {1000, 100}};
        for (int n = 0; n < times; n++) {
            // Gestures are 2000 ms apart in event time, so each one has ended before the next
            // begins.
            long t = SystemClock.uptimeMillis() + 2000 * n;
            for (int i = 0; i < moves.length; i++) {
                // The first event of a gesture is DOWN, the last is UP and the rest are MOVE.
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Arguments are down time, event time, action, x fixed at 50, y from the table and
                // meta state 0.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) moves[i][0], action, 50, moves[i][1], 0));
            }
        }
        // The looper is idled only after all gestures, so no page answer is handled between them.
        ShadowLooper.idleMainLooper();
    }

    private static void clickCell(View subjectRow, int position) {
        // subItems is the nested grid of a subject row; idling after the click records the
        // activity start or toast it causes.
        row(subjectRow.findViewById(R.id.subItems), position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<Wallpaper> wallpapers() {
        // Fetches page 1 of the wallpapers query through the app's own service, blocking on the
        // first emission, so tests hold the same Wallpaper data the server serves.
        return new ApiHostFilter().createService().queryWallpapers("wallpapers", 1).toBlocking().first().entries;
    }

    private ActivityController<VideoPreviewActivity> preview(Wallpaper wallpaper, boolean vip) {
        // Sets the same two extras that a feed cell's click puts on its intent, so the preview
        // starts as it would from the feed.
        Intent intent = new Intent(app, VideoPreviewActivity.class).putExtra("KEY_WALLPAPER", wallpaper).putExtra("KEY_FOURCE_VIP", vip);
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
    }

    /** The wallpaper feed, opened from the drawer of the launched app, once it lists {@code rows} rows. */
    private HomeFragment feed(int rows) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.wallpaper, 0);
        ShadowLooper.idleMainLooper();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Waits for exactly the expected count, which includes ad subject rows and the native
        // card.
        waitFor(() -> home.adapter.getItemCount() == rows);
        return home;
    }

    @Test
    public void feedListsSubjectsFromTheServerAndOpensWallpapersAndMore() throws Exception {
        AdServer ads = AdServer.shared();
        HomeFragment home = feed(5);
        // Nature, the ad subject at its index 1, the AppLovin card, City, Abstract
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = ((TypedContentItem) home.adapter.getItem(i)).getItemType();
        // Arrays.toString makes the failure message show every type.
        assertEquals("[2, 3, 6, 2, 2]", java.util.Arrays.toString(types));
        View card = row(home.recyclerView, 2);
        assertEquals("Stand-in ad 1", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // Discards an intent left from launch, so the next started() returns the card's click.
        started();
        // the card at the list's top, so that the main screen's floating button covers none of it
        ((LinearLayoutManager) home.recyclerView.getLayoutManager()).scrollToPositionWithOffset(2, 0);
        ShadowLooper.idleMainLooper();
        tapThroughWindow(card.findViewById(R.id.native_ad_call_to_action));
        assertEquals(ads.getBaseUrl() + "click?native=1", started().getDataString());
        View nature = row(home.recyclerView, 0);
        RecyclerView cells = nature.findViewById(R.id.subItems);
        assertEquals(4, cells.getAdapter().getItemCount());
        // The fourth cell of Nature, wallpaper 10, has a price and is labelled "vip".
        assertEquals("vip", ((TextView) row(cells, 3).findViewById(R.id.price)).getText().toString());
        // Clears intents left from binding before any cell is clicked.
        started();

        clickCell(nature, 0);           // free wallpaper 1
        Intent opened = started();
        assertEquals(VideoPreviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Nature wallpaper 1", ((Wallpaper) opened.getSerializableExtra("KEY_WALLPAPER")).title);
        assertFalse(opened.getBooleanExtra("KEY_FOURCE_VIP", true));
        clickCell(nature, 3);           // wallpaper 10 has a price: VIP
        assertTrue(started().getBooleanExtra("KEY_FOURCE_VIP", false));
        // Row 4 is Abstract; its fourth cell is a picture, which only shows a toast and starts
        // nothing.
        clickCell(row(home.recyclerView, 4), 3);   // wallpaper 12 is a "pic"
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());

        // The more button opens WallpaperMoreActivity with a tag query for the row's subject.
        row(home.recyclerView, 0).findViewById(R.id.more).performClick();
        Intent more = started();
        assertEquals(WallpaperMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("wallpapers?q[tags_name_in][]=Nature", more.getStringExtra("KEY_QUERY"));
    }

    @Test
    public void feedShowsAnAdSubjectWithoutAds() {
        // Changes the shared server's data in place, so this feed gets an extra ad subject at
        // index 0; removing it in finally keeps the default data for other tests even if an
        // assertion fails.
        JsonArray adSubjects = server.data.getAsJsonObject("wallpaper_feature").getAsJsonArray("ad_subjects");
        adSubjects.add(JsonParser.parseString("{\"name\": \"No ads yet\", \"index\": 0, \"ads\": []}"));
        try {
            // Six rows: the default feed's five plus the empty ad subject placed first.
            View row = row(feed(6).recyclerView, 0);
            assertEquals("No ads yet", ((TextView) row.findViewById(R.id.label)).getText().toString());
            assertEquals(0, ((RecyclerView) row.findViewById(R.id.subItems)).getAdapter().getItemCount());
        } finally {
            adSubjects.remove(adSubjects.size() - 1);
        }
    }

    @Test
    public void moreGridPagesToTheLastPageAndForcesVip() throws Exception {
        Intent intent = new Intent(app, WallpaperMoreActivity.class).putExtra("KEY_QUERY", "wallpapers");
        WallpaperMoreActivity activity = Robolectric.buildActivity(WallpaperMoreActivity.class, intent).setup().get();
        MoreFragment more = (MoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = more.recyclerView;
        // Page 1 holds 10 wallpapers; after the drags page 2 brings the total to 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        dragToBottom(list, 2);               // comes to rest at the bottom twice before page 2 arrives
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Real time must pass for a second request's answer to arrive over the network, so idling
        // the looper alone would not reveal a duplicate.
        Thread.sleep(500);                   // page 2 is asked for once: no copy of it follows
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getItemCount());
        // Loading a page must not leave the refresh indicator showing.
        assertFalse(more.swipe.isRefreshing());
        dragToBottom(list, 1);               // at the bottom of the last page
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getItemCount());

        // Clears earlier intents so the next started() returns the cell's click.
        started();
        row(list, 4).performClick();         // a free wallpaper, forced VIP from this grid
        Intent opened = started();
        assertEquals("City wallpaper 5", ((Wallpaper) opened.getSerializableExtra("KEY_WALLPAPER")).title);
        assertTrue(opened.getBooleanExtra("KEY_FOURCE_VIP", false));
    }

    @Test
    public void previewCachesTheVideoAndSetsTheLiveWallpaper() {
        Wallpaper wallpaper = wallpapers().get(0);
        VideoPreviewActivity preview = preview(wallpaper, false).get();
        // The preview downloads the video into the app's video cache; the test waits until its URL
        // is cached.
        waitFor(() -> ComicApplication.getVideoCache().isCached(wallpaper.url));
        assertTrue(ComicApplication.getVideoCache().isCached(wallpaper.url));
        // Opening the preview records the tutorial as shown.
        assertTrue(AppSettings.getInstance(app).isTutorialShown());
        started();

        preview.findViewById(R.id.fab_button).performClick();
        // The set button starts the system live-wallpaper chooser for a result, naming
        // VideoWallService as the component.
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = new ComponentName(app, VideoWallService.class);
        assertEquals(service, chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Still not active, because the shadow's component is null so no live wallpaper is
        // reported.
        assertTrue(VideoWallService.isNotActiveWallpaper(app));

        // the system's preview sets it and answers
        LiveWallpaperManager.component = service;
        // After the shadow reports the service as live, delivering RESULT_OK makes the preview
        // toast success and start the home screen.
        shadowOf(preview).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertFalse(VideoWallService.isNotActiveWallpaper(app));
        assertEquals(app.getString(R.string.successfully_set_up_the_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        // once it is the live wallpaper, another video is set at once
        preview.findViewById(R.id.fab_button).performClick();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        // leaving: the first back shows the interstitial over the preview, the second ends it
        preview.onBackPressed();
        assertFalse(preview.isFinishing());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());

        // started without a wallpaper, the preview ends at once
        assertTrue(Robolectric.buildActivity(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void vipWallpaperLeadsToLeadingActivityOrTheUnlockDialogUnlessPaid() {
        // The fifth wallpaper of page 1 has a price, and the preview is opened with VIP forced.
        Wallpaper vip = wallpapers().get(4);
        assertTrue(vip.price != 0);
        AppSettings.getInstance(app).setTutorialShown(true);
        VideoPreviewActivity preview = preview(vip, true).get();
        started();
        preview.findViewById(R.id.fab_button).performClick();
        // Without the paid plan and with no reward ad loaded, the button opens LeadingActivity.
        assertEquals(LeadingActivity.class.getName(), started().getComponent().getClassName());

        // Built separately because the captured intent does not create the activity by itself.
        LeadingActivity leading = Robolectric.buildActivity(LeadingActivity.class).setup().get();
        leading.findViewById(R.id.premium_plan).performClick();
        assertEquals(BillingActivity.class.getName(), started().getComponent().getClassName());
        // Choosing the premium plan opens billing and closes the leading screen.
        assertTrue(leading.isFinishing());

        AppConfig.adsLoaded = true;          // a reward is on offer: the unlock dialog instead
        preview.findViewById(R.id.fab_button).performClick();
        // A dialog is shown and no activity is started.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, started());

        // with the ad-free plan the VIP gate is open
        AppSettings.getInstance(app).setUserId(AppUtils.getAndroidIdHash(app));
        waitFor(() -> ComicApplication.getVideoCache().isCached(vip.url));
        preview.findViewById(R.id.fab_button).performClick();
        // With the gate open, the button starts the live-wallpaper chooser for a result, as it
        // does for a free wallpaper.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(preview).getNextStartedActivityForResult().intent.getAction());
        preview.onBackPressed();             // and no interstitial: back ends the preview at once
        assertTrue(preview.isFinishing());
    }
}
