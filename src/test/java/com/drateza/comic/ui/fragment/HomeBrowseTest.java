/*
 * Drives the app's main screen under Robolectric against local HTTP servers and checks what the
 * drawer's browsing fragments list and which activities their taps start. Most tests launch
 * MainActivity with launch(), switch the drawer with open(), wait with the inherited waitFor until
 * an adapter holds the expected rows, then read started intents one at a time through started().
 * The YouTube stub is started once and kept for later tests. Its address, the ad flag and the
 * audit and feedback settings are reset before every test. A feature server made by serveFeature
 * replaces the API host for one test and is stopped after it.
 */
package com.drateza.comic.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.model.Ad;
import com.drateza.comic.model.Comic;
import com.drateza.comic.model.SearchItem;
import com.drateza.comic.ui.activity.DetailActivity;
import com.drateza.comic.ui.activity.MainActivity;
import com.drateza.comic.ui.activity.MoreActivity;
import com.drateza.comic.ui.activity.WebViewActivity;
import com.drateza.comic.ui.activity.YoutubePlayerActivity;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.comic.ui.adapter.item.DataItemAlt;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.api.services.youtube.model.SearchResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.AdServer;
import server.YouTubeServer;

/** J2-J6 and J30's searches: the drawer's browsing fragments in MainActivity, tags, video lists. */
public class HomeBrowseTest extends AppTest {
    /**
     * Static, so the YouTube stub started by the first test is kept for later tests in the same
     * JVM rather than bound to a new port each time.
     */
    private static YouTubeServer youtube;
    private HttpServer feature;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void youtubeAndSettings() throws Exception {
        // Port 0 lets the stub pick a free port, whose real base URL is read back on the next
        // line.
        if (youtube == null) youtube = YouTubeServer.start(0);
        AppConfig.setYoutubeRootUrl(youtube.getBaseUrl());
        // Resets state an earlier test may have changed: prepare mode turns adsEnabled on and one
        // test marks the audit passed, so each test begins with ads off, the audit not passed and
        // the feedback prompt already shown.
        AppConfig.adsEnabled = false;
        AppSettings.getInstance(app).setAuditPassed(false);
        AppSettings.getInstance(app).setFeedbackShown(true);
    }

    @After
    public void stopFeature() {
        // Null when the test never called serveFeature; stop(0) closes the server without waiting
        // for open exchanges to finish.
        if (feature != null) feature.stop(0);
        AppConfig.adsEnabled = false;
    }

    /** Serves this feature page on a loopback port, and the API host points at it. */
    private void serveFeature(String json) throws Exception {
        // Binds to loopback on port 0, so the system picks a free port that is read back to build
        // the API host; a backlog of 0 takes the system default.
        feature = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feature.createContext("/feature", ex -> {
            // The length is counted in UTF-8 bytes, not chars, so the declared response length
            // matches what is written even for non-ASCII JSON.
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response; every request under /feature gets the same
            // body.
            ex.close();
        });
        feature.start();
        // Points the app's API host at this server, so fragments created after this call load
        // their feature page from it.
        AppConfig.setApiHost("http://127.0.0.1:" + feature.getAddress().getPort() + "/");
    }

    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so MainActivity starts as it would from the home
        // screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume and makes the activity visible; idling the main
        // looper then runs posted work such as the first fragment transaction.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Fragment open(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Item 0 triggers no menu action, so the fragment shown at launch is returned, which the
        // tests cast to FeatureFragment.
        if (item != 0) nav.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        // Reads whichever fragment is in the content container once the drawer action's
        // transaction has run.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Intent started() {
        // Each call removes the next intent started from the application, so consecutive calls
        // return intents in start order and null once none remain; some tests call it only to
        // discard an earlier intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling first lets the layout manager bind the row, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int[] ids(List<?> items, int n) {
        int[] ids = new int[n];
        // Each of the first n items must be a DataItem wrapping a Comic, or the cast throws; fewer
        // than n items throws IndexOutOfBoundsException.
        for (int i = 0; i < n; i++) ids[i] = ((Comic) ((DataItem) items.get(i)).getData()).comicId;
        return ids;
    }

    @Test
    public void featurePageShowsSlideshowSubjectsAndAdRowsAndOpensThem() throws Exception {
        FeatureFragment f = (FeatureFragment) open(launch(), 0);
        // With no serveFeature call the page comes from the inherited server's default feature
        // data, which yields five rows.
        waitFor(() -> f.subjectAdapter.getItemCount() == 5);
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = ((DataItemAlt) f.subjectAdapter.getItem(i)).getItemType();
        // header, Popular, the ad subject at its index 2, Romance, Completed; no AppLovin card beside ad subjects
        assertArrayEquals(new int[]{1, 2, 3, 2, 2}, types);
        assertSame(f.subjectAdapter, f.recyclerView.getAdapter());

        // Row 1 is the Popular subject; its more button opens MoreActivity carrying that subject's
        // hot-first query.
        row(f.recyclerView, 1).findViewById(R.id.more).performClick();
        Intent more = started();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("comics?q[sorts]=hot%20desc", more.getStringExtra("query"));

        // The subject row holds a nested grid; its first cell is comic 1, which DetailActivity
        // receives as the serializable "Comic" extra.
        RecyclerView grid = row(f.recyclerView, 1).findViewById(R.id.subItems);
        row(grid, 0).performClick();
        Intent detail = started();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Comic) detail.getSerializableExtra("Comic")).comicId);

        // Row 2 is the ad subject; its first ad opens the ad's link as intent data rather than
        // naming an activity class.
        RecyclerView ads = row(f.recyclerView, 2).findViewById(R.id.subItems);
        row(ads, 0).performClick();
        assertEquals(server.getBaseUrl() + "promo/1", started().getDataString());

        // a page without ad subjects: the AppLovin card follows the header, and a tap opens its link
        AdServer adServer = AdServer.shared();
        // Changing the API host mid-test makes the second launch read this page instead of the
        // default one.
        serveFeature("{\"slideshows\":[],\"subjects\":[{\"name\":\"Popular\",\"title\":\"Popular\",\"comics\":[]}]}");
        FeatureFragment g = (FeatureFragment) open(launch(), 0);
        // Three rows: header, native card at index 1 (type 6), and Popular.
        waitFor(() -> g.subjectAdapter.getItemCount() == 3);
        assertEquals(6, ((DataItemAlt) g.subjectAdapter.getItem(1)).getItemType());
        View card = row(g.recyclerView, 1);
        assertEquals("Stand-in ad 1", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The call-to-action button is tapped through the window via the inherited helper rather
        // than by performClick.
        tapThroughWindow(card.findViewById(R.id.native_ad_call_to_action));
        assertEquals(adServer.getBaseUrl() + "click?native=1", started().getDataString());
    }

    @Test
    public void adSubjectRowsTakeNoAdsAndRebindPricedAds() throws Exception {
        // The first ad subject has no ads; the second has one ad with price 0 and sales 0.
        serveFeature("{\"slideshows\":[],\"subjects\":[],\"ad_subjects\":[{\"name\":\"None\",\"index\":1,\"ads\":[]},"
                + "{\"name\":\"Sponsored\",\"index\":2,\"ads\":[{\"title\":\"a\",\"hcover\":\"h\",\"price\":0,\"sales\":0}]}]}");
        FeatureFragment f = (FeatureFragment) open(launch(), 0);
        waitFor(() -> f.subjectAdapter.getItemCount() == 3);
        // Row 1 is the ad subject at index 1, whose empty list lays out no child views.
        assertEquals(0, ((RecyclerView) row(f.recyclerView, 1).findViewById(R.id.subItems)).getChildCount());

        // the cell of a free, unsold ad bound again for one with a price and sales shows both
        RecyclerView ads = row(f.recyclerView, 2).findViewById(R.id.subItems);
        // Changing the bound Ad in place and notifying the adapter rebinds the same cell, checking
        // that the price and sales views become visible rather than keeping the state from the
        // free, unsold bind.
        Ad ad = (Ad) ((BaseQuickAdapter<?, ?>) ads.getAdapter()).getItem(0);
        ad.price = 5;
        ad.sales = 3;
        ads.getAdapter().notifyDataSetChanged();
        View cell = row(ads, 0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.price).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.sales).getVisibility());
    }

    @Test
    public void featureNotificationOpensTheWebPage() throws Exception {
        serveFeature("{\"notification\":\"http://127.0.0.1:1/news\",\"slideshows\":[],\"subjects\":[]}");
        FeatureFragment f = (FeatureFragment) open(launch(), 0);
        // With no subjects the only row is the header, which is enough to know the page has
        // loaded.
        waitFor(() -> f.subjectAdapter.getItemCount() == 1);
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/news", web.getStringExtra("Url"));
        assertNull(started()); // opened once, not in the browser too
    }

    @Test
    public void prepareModeListsVideosUntilTheAuditIsPassed() throws Exception {
        // In prepare mode with the audit not passed, the fragment lists the YouTube stub's search
        // results instead of subjects and turns adsEnabled on.
        serveFeature("{\"mode\":\"prepare\",\"slideshows\":[],\"subjects\":[]}");
        FeatureFragment f = (FeatureFragment) open(launch(), 0);
        waitFor(() -> f.searchAdapter.getItemCount() > 0);
        assertSame(f.searchAdapter, f.recyclerView.getAdapter());
        assertEquals(2, f.searchAdapter.getItemCount());
        SearchResult first = (SearchResult) ((SearchItem) f.searchAdapter.getItem(0)).getContent();
        assertEquals("Top anime of the season", first.getSnippet().getTitle());
        assertTrue(AppConfig.adsEnabled);
        // Tapping a video opens YoutubePlayerActivity with the result's video id.
        row(f.recyclerView, 0).performClick();
        Intent player = started();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vid-anime-01", player.getStringExtra("VIDEO_ID"));

        // Once the audit is passed, the same prepare page shows the subject list and leaves the
        // search adapter empty.
        AppSettings.getInstance(app).setAuditPassed(true);
        FeatureFragment passed = (FeatureFragment) open(launch(), 0);
        waitFor(() -> passed.subjectAdapter.getItemCount() == 1);
        assertSame(passed.subjectAdapter, passed.recyclerView.getAdapter());
        assertEquals(0, passed.searchAdapter.getItemCount());
    }

    @Test
    public void detailVideoTabListsTheComicsVideos() {
        Comic comic = new Comic();
        comic.comicId = 1;
        comic.name = "Blade of the Northern Star";
        // The Comic is passed under the "Comic" extra key, as the feature page's taps do.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("Comic", comic);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // A one-element array lets the lambda store the found fragment, since a local variable
        // captured by a lambda must be effectively final.
        VideoFragment[] tab = new VideoFragment[1];
        waitFor(() -> {
            // The video tab may be added after setup, so the fragment list is scanned again on
            // every poll.
            for (Fragment fr : detail.getSupportFragmentManager().getFragments())
                if (fr instanceof VideoFragment) tab[0] = (VideoFragment) fr;
            return tab[0] != null && tab[0].adapter.getItemCount() > 0;
        });
        assertNotNull(tab[0]);
        assertEquals(2, tab[0].adapter.getItemCount());
        SearchResult first = (SearchResult) ((SearchItem) tab[0].adapter.getItem(0)).getContent();
        assertEquals("vid-blade-01", first.getId().getVideoId());
    }

    @Test
    public void allComicsPageTwoIsAppendedAtTheEnd() {
        AllFragment all = (AllFragment) open(launch(), R.id.all);
        // The first page gives at least 10 comics; scrolling to the last row loads the next page,
        // bringing the list to 14.
        waitFor(() -> all.adapter.getItemCount() >= 10);
        row(all.mRecyclerView, all.adapter.getItemCount() - 1);
        waitFor(() -> all.adapter.getItemCount() >= 14);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, ids(all.adapter.getData(), 14));
        // Reaching the end again after the last page shows the no-more-data toast.
        row(all.mRecyclerView, all.adapter.getItemCount() - 1);
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allComicsAsksForTheNextPageOnceWhileItLoads() {
        AllFragment all = (AllFragment) open(launch(), R.id.all);
        waitFor(() -> all.adapter.getItemCount() >= 10);
        // A TestScheduler queues IO work until triggerActions, so every scroll happens while the
        // first page-2 request is still pending.
        TestScheduler io = new TestScheduler(); // holds the request until the scrolls are done
        // The hook replaces Schedulers.io() for all RxJava 1 code; resetting it in finally gives
        // later tests the normal scheduler even if a scroll throws.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            row(all.mRecyclerView, all.adapter.getItemCount() - 1);
            // Scrolling to the top and back to the bottom repeats the load trigger while the
            // request is held.
            row(all.mRecyclerView, 0);
            row(all.mRecyclerView, all.adapter.getItemCount() - 1);
            io.triggerActions();
        } finally {
            RxJavaHooks.reset();
        }
        ShadowLooper.idleMainLooper();
        // 14 rather than 18 shows that page 2 was requested and appended only once.
        assertEquals(14, all.adapter.getItemCount());
    }

    @Test
    public void latestUpdatesComeNewestFirst() {
        LatestUpdatesFragment latest = (LatestUpdatesFragment) open(launch(), R.id.latest_updates);
        waitFor(() -> latest.adapter.getItemCount() >= 10);
        // Only the first five ids are checked, and they must come in update order, not in comic id
        // order.
        assertArrayEquals(new int[]{12, 9, 6, 3, 14}, ids(latest.adapter.getData(), 5));
    }

    @Test
    public void categoryOpensItsQueryList() {
        CategoryFragment category = (CategoryFragment) open(launch(), R.id.category);
        // Eleven category cells; the first opens MoreActivity with a tag query for Action.
        waitFor(() -> category.adapter.getItemCount() == 11);
        row(category.mRecyclerView, 0).performClick();
        Intent more = started();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("comics?q[tags_name_in][]=Action", more.getStringExtra("query"));
        // Building MoreActivity from the captured intent checks that the query really loads four
        // comics.
        MoreActivity list = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(4, recycler.getAdapter().getItemCount());
    }

    @Test
    public void tagsAreFetchedOnceSavedAndLaterParsedFromTheCache() {
        AppSettings settings = AppSettings.getInstance(app);
        // Clearing both the saved JSON and the in-memory list makes the next launch fetch the tags
        // from the server.
        settings.saveTags(null);
        AppConfig.tags = null;
        launch();
        waitFor(() -> settings.getTagsJson() != null);
        assertEquals(10, AppConfig.tags.size());
        assertTrue(settings.getTagsJson().contains("\"Action\""));

        // With JSON already saved and the in-memory list cleared, the next launch parses the saved
        // tags instead of fetching, so the first tag is the saved one.
        settings.saveTags("[{\"id\":99,\"name\":\"Cached\"}]");
        AppConfig.tags = null;
        launch();
        waitFor(() -> AppConfig.tags != null);
        assertEquals("Cached", AppConfig.tags.get(0).name);
    }
}
