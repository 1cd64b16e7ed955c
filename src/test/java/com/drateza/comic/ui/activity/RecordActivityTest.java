/*
 * Robolectric tests of the favourites and history screens, both BaseRecordActivity subclasses
 * filled from the app's DAO session. Before each test the favourite, history and source-history
 * tables are emptied; each test then inserts rows and opens its screen with open(), which waits
 * until the adapter holds the expected rows with their comics loaded. The row helpers read a title
 * or the update badge, tap a row and check the DetailActivity intent, or long-press a row and
 * confirm the delete dialog. Opening a row replaces the stored update time with the fake server's
 * value, which clears its badge.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drateza.comic.AppTest;
import com.drateza.comic.dao.DaoSession;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.HistoryDao;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.model.Comic;
import com.drateza.comic.ui.adapter.ComicMultiAdapter;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J17 favourites and J18 history: listed newest first, updated badge, opened, deleted. */
public class RecordActivityTest extends AppTest {
    private DaoSession db;

    @Before
    public void clearTables() {
        // The session comes from the shared DatabaseMaster, so rows left by an earlier test would
        // show in the lists unless removed here.
        db = DatabaseMaster.instance().getDaoSession();
        db.getFavoriteDao().deleteAll();
        db.getHistoryDao().deleteAll();
        // Source history is emptied too, because the history test counts the source-history rows
        // left after a delete.
        db.getSourceHistoryDao().deleteAll();
    }

    private static <T extends BaseRecordActivity> T open(Class<T> type, int rows) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Also requires getComic(1) to be non-null, so the adapter has its comic data and not only
        // its row count.
        waitFor(() -> activity.recordAdapter.getItemCount() == rows && activity.recordAdapter.getComic(1) != null);
        return activity;
    }

    private static View row(BaseRecordActivity activity, int position) {
        waitFor(() -> true);
        return activity.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(BaseRecordActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.title)).getText().toString();
    }

    private static boolean badge(BaseRecordActivity activity, int position) {
        return row(activity, position).findViewById(R.id.update_tips).getVisibility() == View.VISIBLE;
    }

    /** Taps the row: the detail opens with its comic. */
    private static void openRow(BaseRecordActivity activity, int position, int comicId) {
        row(activity, position).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(comicId, ((Comic) started.getSerializableExtra("Comic")).comicId);
    }

    /** Long-presses the row (a finger held down, then lifted: no detail opens) and confirms the dialog. */
    private static void deleteRow(BaseRecordActivity activity, int position) {
        View row = row(activity, position);
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding the finger for 1000 ms of looper time lets the long-press timeout fire before
        // the finger lifts.
        ShadowLooper.idleMainLooper(1000);
        // The finger lifts at the same point 1000 ms after the down, so no click follows and no
        // detail opens, as the next assert checks.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming runs the delete; the dialog closes and the delete_success toast follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    private static Favorite favorite(int comicId, long updatedAt, long createdAt) {
        // Builds a favourite from a comic id, a stored update time and a creation time; the title
        // is "Comic " plus the id and every other field is fixed.
        return new Favorite(null, comicId, null, null, "Comic " + comicId, "d", "a", "OnGoing", 4f, "Action", updatedAt, createdAt);
    }

    @Test
    public void favouritesListedBadgedOpenedSortedAndDeleted() {
        // Comic 1 changed on the server (1700000000) since it was stored; comic 3 did not.
        db.getFavoriteDao().insert(favorite(1, 1600000000L, 10L));
        // Comic 3 was created later (20 against 10), so it is listed first.
        db.getFavoriteDao().insert(favorite(3, 1700864000L, 20L));
        FavoriteActivity activity = open(FavoriteActivity.class, 2);

        assertEquals("Comic 3", title(activity, 0));
        assertEquals("Comic 1", title(activity, 1));
        // Only comic 1, whose stored update time is older than the server's, shows the badge.
        assertTrue(!badge(activity, 0) && badge(activity, 1));

        openRow(activity, 1, 1);
        // get(0) is comic 1, the first row inserted; opening it stored the server's update time,
        // which removes its badge.
        assertEquals(1700000000L, (long) db.getFavoriteDao().loadAll().get(0).getComicUpdateTime());
        assertTrue(!badge(activity, 1));

        // The right drawer: sort by name, the grid, the list again.
        BaseQuickAdapter filters = (BaseQuickAdapter) activity.filters.getAdapter();
        // Drawer row 1 sorts by name, which moves Comic 1 to the top.
        filters.getOnItemClickListener().onItemClick(filters, activity.filters, 1);
        assertEquals("Comic 1", title(activity, 0));
        // Row 6 switches to a grid, a ComicMultiAdapter with a GridLayoutManager over the same two
        // records; row 7 switches back to the list, so the delete below acts on list rows.
        filters.getOnItemClickListener().onItemClick(filters, activity.filters, 6);
        assertTrue(activity.mRecyclerView.getAdapter() instanceof ComicMultiAdapter);
        assertTrue(activity.mRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, activity.mRecyclerView.getAdapter().getItemCount());
        filters.getOnItemClickListener().onItemClick(filters, activity.filters, 7);

        // After the name sort position 0 is Comic 1, so only comic 3 is left.
        deleteRow(activity, 0);
        assertEquals(1, activity.recordAdapter.getItemCount());
        assertEquals(3, (int) db.getFavoriteDao().loadAll().get(0).getComicId());
    }

    @Test
    public void historyListedOpenedAndDeleted() {
        // Creation times 100 and 200 put "Read last" first; both rows store an update time older
        // than the server's, so both show the badge.
        db.getHistoryDao().insert(new History(null, 1, null, null, "Read first", "d", "a", 1, "OnGoing", 4f, "Action", "Action,Fantasy", 1600000000L, 100L));
        db.getHistoryDao().insert(new History(null, 2, null, null, "Read last", "d", "a", 1, "Completed", 4f, "Comedy", null, 1600000000L, 200L));
        // A source-history row for comic 2, which the delete of comic 2's history below must
        // remove with it.
        db.getSourceHistoryDao().insert(new SourceHistory(null, 2, 2, "local", 1, 1, "Ch 1", 1L, 200L, 200L));
        HistoryActivity activity = open(HistoryActivity.class, 2);

        assertEquals("Read last", title(activity, 0));
        assertTrue(badge(activity, 0) && badge(activity, 1));

        openRow(activity, 0, 2);
        // Opening the row replaces only comic 2's stored update time with the server's value.
        assertEquals(1700432000L, (long) db.getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.ComicId.eq(2)).unique().getComicUpdateTime());

        deleteRow(activity, 0);
        // Deleting row 0 removes "Read last" and its source-history row and leaves "Read first" at
        // the top.
        assertEquals("Read first", title(activity, 0));
        assertEquals(1, db.getHistoryDao().count());
        assertEquals(0, db.getSourceHistoryDao().count());
    }
}
