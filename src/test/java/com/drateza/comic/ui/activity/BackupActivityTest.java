/*
 * Walks the account screen that the launcher's drawer opens: signing in on first start, backing up
 * favourites and history to a JSON file under the app's files folder, and restoring them into the
 * tables. start reaches the screen, and open also answers the sign-in request the screen sends.
 * clickThroughFlow answers the backup flow (request 2) or the restore flow (request 1) with its
 * own intent. Each test starts from empty FAVORITE, HISTORY and SOURCE_HISTORY tables, and
 * clearTables is called again mid-test to empty them before a restore.
 */
package com.drateza.comic.ui.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;

import com.drateza.comic.AppTest;
import com.drateza.comic.dao.DaoSession;
import com.drateza.comic.dao.DatabaseMaster;
import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.FavoriteDao;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.manga.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J19: sign in (a cancelled sign-in signs nobody in), back up favourites and history to the Drive stand-in and restore them. */
public class BackupActivityTest extends AppTest {
    private DaoSession db;

    @Before
    public void clearTables() {
        db = DatabaseMaster.instance().getDaoSession();
        db.getFavoriteDao().deleteAll();
        db.getHistoryDao().deleteAll();
        db.getSourceHistoryDao().deleteAll();
    }

    /** Opens the account screen from the launcher's drawer. */
    private static BackupActivity start() {
        MainActivity main = MainActivityTest.launch(null).get();
        main.drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.account, 0);
        // The account item starts the screen for a result, and Robolectric only records that
        // intent, so the activity is built and set up from it here.
        return Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Opens the screen from the app's start; the first start signs in (request 0). */
    private BackupActivity open() {
        BackupActivity activity = start();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A null means this start asked for no sign-in, so nothing is answered.
        if (signIn != null) {
            assertEquals(0, signIn.requestCode);
            shadowOf(activity).callOnActivityResult(0, RESULT_OK, signIn.intent);
        }
        return activity;
    }

    /** With both switches on, clicks a button and hands the Drive flow's intent back as its result with the given request code. */
    private void clickThroughFlow(BackupActivity activity, int viewId, int requestCode) {
        activity.favoriteSwitch.setChecked(true);
        activity.historySwitch.setChecked(true);
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, flow.requestCode);
        // Passing the started intent back as the OK result completes the flow as if the user had
        // accepted it.
        shadowOf(activity).callOnActivityResult(requestCode, RESULT_OK, flow.intent);
    }

    private static Favorite favorite(int comicId, String title) {
        return new Favorite(null, comicId, "cover", "track", title, "desc", "author", "OnGoing", 4f, "Action", 1L, 2L);
    }

    private void backUpTwoFavouritesAndAHistory() throws Exception {
        db.getFavoriteDao().insert(favorite(1, "Blade"));
        db.getFavoriteDao().insert(favorite(2, "Cafe"));
        // Comic 3 goes into history, with a source history row under source 7 that the restore
        // test checks later.
        db.getHistoryDao().insert(new History(null, 3, "c", "t", "Dragon", "d", "a", 2, "OnGoing", 4f, "Fantasy", "Fantasy,School", 5L, 6L));
        db.getSourceHistoryDao().insert(new SourceHistory(null, 3, 7, "local", 2, 1, "Ch 2", 5L, 6L, 6L));

        BackupActivity activity = open();
        assertEquals("Local User", activity.displayName.getText().toString());
        clickThroughFlow(activity, R.id.backup, 2);
        assertEquals(activity.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        String json = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "drive/MangaMaster-Backup.json").toPath()), "UTF-8");
        // json is the failure message, so a missing title prints the whole backup.
        assertTrue(json, json.contains("\"Blade\"") && json.contains("\"Cafe\"") && json.contains("\"Dragon\""));
    }

    private BackupActivity restore() {
        BackupActivity activity = open();
        clickThroughFlow(activity, R.id.restoring, 1);
        // Restore finishes asynchronously, so the test waits for the counts the backup held: two
        // favourites, one history row and one source history row.
        waitFor(() -> db.getFavoriteDao().count() == 2 && db.getHistoryDao().count() == 1
                && db.getSourceHistoryDao().count() == 1);
        assertEquals(activity.getString(R.string.restoring_data_success), ShadowToast.getTextOfLatestToast());
        return activity;
    }

    @Test
    public void backupThenRestoreIntoEmptyTables() throws Exception {
        BackupActivity cancelled = start();
        // The first start asks to sign in with request code 0. Answering RESULT_CANCELED with no
        // data closes the screen.
        assertEquals(0, shadowOf(cancelled).getNextStartedActivityForResult().requestCode);
        shadowOf(cancelled).callOnActivityResult(0, RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        BackupActivity again = start();
        // After the cancel no account is signed in, and the name field shows the add-account
        // prompt.
        assertNull(GoogleSignIn.getLastSignedInAccount(again));
        assertEquals(again.getString(R.string.add_account), again.displayName.getText().toString());

        backUpTwoFavouritesAndAHistory();
        // Emptying the tables after the backup makes the restore start from an empty database.
        clearTables();

        restore();
        assertEquals(2, db.getFavoriteDao().count());
        assertEquals("Dragon", db.getHistoryDao().loadAll().get(0).getTitle());
        assertEquals(7, (int) db.getSourceHistoryDao().loadAll().get(0).getSourceId());
    }

    @Test
    public void restoreSkipsComicAlreadyPresent() throws Exception {
        backUpTwoFavouritesAndAHistory();
        db.getFavoriteDao().deleteAll();
        // Comic 1 is back under a new title, so the restore meets an existing row for a comic it
        // also holds as "Blade".
        db.getFavoriteDao().insert(favorite(1, "Blade, kept"));

        restore();
        // The count stays at two and the new title survives, so comic 1 was kept as it was and
        // only comic 2 came from the backup. History stays at one row, so comic 3's entry was not
        // added twice.
        assertEquals(2, db.getFavoriteDao().count());
        assertEquals("Blade, kept", db.getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.ComicId.eq(1)).unique().getTitle());
        assertEquals(1, db.getHistoryDao().count());
    }

    @Test
    public void nothingSelectedThenSignOut() {
        BackupActivity activity = open();
        activity.favoriteSwitch.setChecked(false);
        activity.historySwitch.setChecked(false);

        // With both switches off, the click shows nothing_need_backup, writes no file and starts
        // no flow.
        activity.findViewById(R.id.backup).performClick();
        assertEquals(activity.getString(R.string.nothing_need_backup), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive/MangaMaster-Backup.json").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The fab signs out: no account remains and the name field returns to the add-account
        // prompt.
        activity.fab.performClick();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(activity.getString(R.string.add_account), activity.displayName.getText().toString());
    }
}
