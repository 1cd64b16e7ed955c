/*
 * Robolectric tests for three screens started by intents. MoreActivity lists comics for a query
 * path answered by the shared fake server and offers sort and display choices in a drawer; more()
 * builds it, names() reads its rows, tapFilter() drives the drawer and dragUp() simulates a finger
 * drag to load the next page. WebViewActivity loads the page it is given and either loads or hands
 * out each link and download, and the test calls its WebViewClient and download listener directly.
 * YoutubePlayerActivity cues the video from its extra; the test clears AppConfig's static api key
 * to force a failed start and restores it in finally.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.adapter.SwipedComicAdapter;
import com.drateza.comic.ui.adapter.item.DataItem;
import com.drateza.manga.R;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J7 query list with its sort / display drawer, J22 in-app web page, J30 player. */
public class QueryWebPlayerTest extends AppTest {
    /**
     * The Robolectric application, used as the context for every intent built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private MoreActivity more(String query) {
        // The query is a server path with optional filters, as in "comics?q[name_cont]=...".
        Intent intent = new Intent(app, MoreActivity.class).putExtra("query", query);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    private static String[] names(RecyclerView list, int n) {
        // The adapter is read as a BaseQuickAdapter whose data are DataItem wrappers around Comic
        // objects.
        List<?> data = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        String[] names = new String[n];
        // Only the first four letters are compared, so "Blade of the Northern Star" gives "Blad";
        // n must not exceed the number of loaded items.
        for (int i = 0; i < n; i++) names[i] = ((Comic) ((DataItem) data.get(i)).getData()).name.substring(0, 4);
        return names;
    }

    /** Taps a row of the right drawer's sort / display list. */
    private static void tapFilter(MoreActivity more, int position) {
        // A row has a view holder only once it is scrolled into view and laid out, so the looper
        // is idled before the lookup, which would otherwise return null.
        more.filters.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        more.filters.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles again so the sort or display change posted by the click is applied before the
        // caller reads the list.
        ShadowLooper.idleMainLooper();
    }

    /** A slow drag of a finger up the list, which ends with the list idle. */
    private static void dragUp(RecyclerView list) {
        long time = SystemClock.uptimeMillis();
        // The finger goes down at y 300, moves to 200 and then 100, and lifts at 100, pushing the
        // content up toward its end.
        int[] ys = {300, 200, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 500 ms (0, 500, 1000 and 1500 after the start), so the drag is
            // slow and leaves no fling.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 500, action, 50, ys[i], 0));
        }
    }

    @Test
    public void sortByNameAndHotThenShowAsList() throws InterruptedException {
        MoreActivity more = more("comics");
        // The first page of ten comics must arrive before the drawer is used.
        waitFor(() -> more.adapter.getItemCount() == 10);
        assertTrue(shadowOf(more).clickMenuItem(R.id.action_filter));
        tapFilter(more, 1); // name, ascending
        assertArrayEquals(new String[]{"Blad", "Cafe", "Drag"}, names(more.mRecyclerView, 3));
        tapFilter(more, 1); // name, descending
        assertArrayEquals(new String[]{"Kite", "Jade", "Iron"}, names(more.mRecyclerView, 3));
        tapFilter(more, 3); // hot, ascending: 50, 193, 336
        assertArrayEquals(new String[]{"Blad", "Echo", "Harb"}, names(more.mRecyclerView, 3));

        tapFilter(more, 7); // list mode
        // List mode swaps in a SwipedComicAdapter that keeps the same ten items in hot order, so
        // row 0 is still Blade.
        assertTrue(more.mRecyclerView.getAdapter() instanceof SwipedComicAdapter);
        assertEquals(10, more.mRecyclerView.getAdapter().getItemCount());
        more.mRecyclerView.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        more.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records an intent; its "Comic" extra carries the serialized comic.
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Blade of the Northern Star", ((Comic) detail.getSerializableExtra("Comic")).name);

        // the bottom reached twice before the next page answers: the list shown takes that page once
        more.mRecyclerView.scrollToPosition(9);
        ShadowLooper.idleMainLooper();
        dragUp(more.mRecyclerView);
        dragUp(more.mRecyclerView);
        // The next page adds four comics; waitFor stops at the first count of at least 14.
        waitFor(() -> more.mRecyclerView.getAdapter().getItemCount() >= 14);
        // The extra wait and idle give any duplicate load from the second drag time to land, so an
        // exact 14 shows the page was added once.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(14, more.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void queryMatchingNothingSaysSo() {
        // A name filter that no comic matches: the screen shows the no_fount toast and its adapter
        // stays empty.
        MoreActivity more = more("comics?q[name_cont]=nothing-like-this");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_fount), ShadowToast.getTextOfLatestToast());
        assertEquals(0, more.adapter.getItemCount());
    }

    @Test
    public void webPageLoadsHttpHandsOtherSchemesOutAndEnqueuesDownloads() {
        // Points at the fake server, so the first load is a plain http url.
        String url = server.getBaseUrl() + "comics";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("Url", url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link returns true yet is loaded in the same WebView, so it becomes the last
        // loaded url.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://127.0.0.1:1/next"));
        assertEquals("https://127.0.0.1:1/next", shadowOf(web).getLastLoadedUrl());
        // A link with a non-http scheme is not loaded but handed to another app with ACTION_VIEW;
        // the return value is not checked here.
        client.shouldOverrideUrlLoading(web, "weixin://dl/business");
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://dl/business", out.getDataString());

        // Calls the download listener directly with an apk url; the page must enqueue exactly one
        // DownloadManager request.
        shadowOf(web).getDownloadListener().onDownloadStart(server.getBaseUrl() + "app.apk", "agent", "", "", 1);
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void playerCuesItsVideoAndReportsAFailedInitialisation() {
        Intent intent = new Intent(app, YoutubePlayerActivity.class).putExtra("VIDEO_ID", "vid-anime-01");
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        YouTubePlayerView view = player.findViewById(R.id.youtube_player_view);
        // The player view's first child shows the cued video id, which is how the cue is checked
        // here.
        assertEquals("vid-anime-01", ((TextView) view.getChildAt(0)).getText().toString());

        String key = AppConfig.ApiKeyHolder.selectedApiKey;
        // With the key cleared the next player fails to initialise and reports it in a toast; the
        // static key is restored in finally so later tests can still initialise a player.
        AppConfig.ApiKeyHolder.selectedApiKey = "";
        try {
            Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
            ShadowLooper.idleMainLooper();
            assertEquals("Failed to initialize.", ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.ApiKeyHolder.selectedApiKey = key;
        }
    }
}
