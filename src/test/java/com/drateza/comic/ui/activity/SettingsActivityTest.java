/*
 * Robolectric tests for moving the downloads into a folder picked in SettingsActivity, and for the
 * audit screen that can stand before the settings. FolderProvider serves a temporary directory
 * through the DocumentsContract calls of a document tree, so copied pages end up as real files the
 * test can read. setUp points the stored storage at another temporary folder, registers the
 * provider under AUTHORITY and records every page path the bus reports as copied; pickFolder opens
 * the storage dialog, presses its picker button and answers the picker with a tree uri. The copy
 * finishes after pickFolder returns, behind a ProgressDialogFragment, so the tests wait before
 * checking toasts and the stored storage uri.
 */
package com.drateza.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.drateza.comic.AppConfig;
import com.drateza.comic.AppTest;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.core.ComicLoader;
import com.drateza.comic.ui.fragment.AuditFragment;
import com.drateza.comic.ui.fragment.ProgressDialogFragment;
import com.drateza.comic.ui.fragment.StorageDirDialogFragment;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

/** J25: the download folder picked through the storage dialog, the copy of the downloads into it, the audit gate. */
public class SettingsActivityTest extends AppTest {
    /**
     * The authority FolderProvider is registered under and every tree uri is built with.
     */
    static final String AUTHORITY = "test.documents";

    /** A picked document tree: answers the documents calls (query, create, open) over a folder; ids are paths under base. */
    public static class FolderProvider extends ContentProvider {
        /**
         * Root of the provider's temporary directory; document ids are paths relative to it, for
         * example "picked" or "picked/7".
         */
        static File base;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // For a children uri each entry of the directory becomes one row; any other uri gets a
            // single row for the document itself.
            String id = DocumentsContract.getDocumentId(uri);
            // list() returns null when the directory is missing, and a children query then falls
            // back to the single row.
            String[] names = "children".equals(uri.getLastPathSegment()) ? new File(base, id).list() : null;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String child : names == null ? new String[]{id} : names) {
                File f = names == null ? new File(base, id) : new File(base, id + "/" + child);
                // A child's id appends its name to the parent's id; the mime type is the directory
                // type for folders and null for files.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, names == null ? id : id + "/" + child)
                        .add(Document.COLUMN_DISPLAY_NAME, f.getName()).add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : null);
            }
            return cursor;
        }

        /** DocumentsContract.createDocument: the new document's uri under "uri", none when it can't be made. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.createDocument passes the parent document uri, the mime type and
            // the display name in the extras.
            Uri parent = extras.getParcelable("uri");
            String type = extras.getString(Document.COLUMN_MIME_TYPE);
            // The extension comes from the mime type, so image/png and the name "0001" give
            // "0001.png"; a type with no known extension adds nothing.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME) + (ext == null ? "" : "." + ext);
            Bundle out = new Bundle();
            try {
                // mkdir and createNewFile return false when the name exists or the parent folder
                // is missing, and the bundle then has no uri, which is how creation in the "gone"
                // tree fails.
                if (Document.MIME_TYPE_DIR.equals(type) ? new File(base, id).mkdir() : new File(base, id).createNewFile()) {
                    // Built with the tree uri, so later calls on the new document stay within the
                    // picked tree.
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
                }
            } catch (IOException e) {
                // not made
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the real file in the requested mode, so writes through the content resolver
            // reach the temporary directory.
            return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * These answer with nothing; query, call and openFile serve the document calls.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Page paths reported as copied, in the order the bus delivered them.
     */
    private final List<String> progress = new ArrayList<>();
    private Subscription progressEvents;
    private String downloads;

    @Before
    public void setUp() throws IOException {
        // With ads off the settings list is reachable without the audit screen; the audit test
        // turns ads on itself.
        AppConfig.adsEnabled = false;
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setAuditPassed(false);
        // the downloads so far lie in a folder of their own
        downloads = Uri.fromFile(Files.createTempDirectory("downloads").toFile()).toString();
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setStorageUri(downloads);
        FolderProvider.base = Files.createTempDirectory("picked").toFile();
        // Registers the provider under AUTHORITY so the content resolver sends document uris to
        // it.
        Robolectric.buildContentProvider(FolderProvider.class).create(AUTHORITY);
        // Each bus event of type 101 carries a copied page's path as its first argument.
        progressEvents = RxBus.getInstance().observeType(101).subscribe(e -> progress.add((String) e.getFirstArg()));
    }

    @After
    public void tearDown() {
        progressEvents.unsubscribe();
        // Restores the flag the audit test turns on, because AppConfig is static and shared with
        // later tests.
        AppConfig.adsEnabled = false;
    }

    /** Opens the storage dialog, presses its picker button and answers the picker with the given tree. */
    private static SettingsActivity pickFolder(Uri tree) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog alert = openStorageDialog(activity);
        TextView path = alert.findViewById(R.id.dialog_editor_text);
        // The dialog shows the current storage root's uri in a field that cannot be edited, so the
        // picker is the only way to change it.
        assertEquals(activity.getStorageRoot().getUri().toString(), path.getText().toString());
        assertFalse(path.isEnabled());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts ACTION_OPEN_DOCUMENT_TREE for a result, which the test
        // answers with the given tree as a successful pick.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Runs the fragment transaction the result started, such as adding the progress dialog,
        // before the caller looks for it.
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    private static AlertDialog openStorageDialog(SettingsActivity activity) {
        activity.findViewById(R.id.settings_other_storage).performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The dialog belongs to the StorageDirDialogFragment found among the activity's fragments.
        return (AlertDialog) ((StorageDirDialogFragment) find(activity, StorageDirDialogFragment.class)).getDialog();
    }

    private static Fragment find(Activity activity, Class<?> type) {
        // Returns the first attached fragment of the given type, or null when there is none.
        for (Fragment f : activity.getFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    private static void writePage(int comicId, String text) throws IOException {
        // Creates a png named "0001" in the folder findChapterFile gives for the comic with
        // arguments 1 and 0, then writes the text's bytes into it.
        DocumentFile page = ComicLoader.findChapterFile(comicId, 1, 0, true).createFile("image/png", "0001");
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(page.getUri())) {
            out.write(text.getBytes());
        }
    }

    @Test
    public void pickedFolderReceivesTheDownloadsAndBecomesTheStorage() throws IOException {
        writePage(7, "seven");
        writePage(8, "eight");
        // The name the current storage gave the page, read back because it may differ from "0001";
        // both comics use the same name.
        String page = ComicLoader.findChapterFile(7, 1, 0, false).listFiles()[0].getName();
        // The tree's root folder must exist under base, or nothing can be created in it.
        assertTrue(new File(FolderProvider.base, "picked").mkdir());
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "picked");

        SettingsActivity activity = pickFolder(tree);
        // The progress dialog is shown while the copy runs.
        assertNotNull(find(activity, ProgressDialogFragment.class));
        // The stored storage switches to the tree only once the copy has succeeded.
        waitFor(() -> tree.toString().equals(AppSettings.getInstance(activity).getStorageUri()));

        // Sorted so the check does not depend on the order in which the two comics were copied.
        Collections.sort(progress);
        // Each page is reported by its path relative to the storage root, comic id first, as in
        // "7/1/0/" plus the page name.
        assertEquals(Arrays.asList("7/1/0/" + page, "8/1/0/" + page), progress);
        assertEquals("seven", new String(Files.readAllBytes(new File(FolderProvider.base, "picked/7/1/0/" + page).toPath())));
        assertEquals("eight", new String(Files.readAllBytes(new File(FolderProvider.base, "picked/8/1/0/" + page).toPath())));
        assertEquals(activity.getString(R.string.settings_other_storage_move_success), ShadowToast.getTextOfLatestToast());
        assertNull(find(activity, ProgressDialogFragment.class));
        // the app now finds its downloads in the picked folder
        assertEquals(AUTHORITY, ComicLoader.findComicFile(8).getUri().getAuthority());
    }

    @Test
    public void failedCopyOrMissingPickerKeepsTheFolder() throws IOException {
        writePage(9, "nine");
        // a tree whose folder is gone: nothing can be created in it
        SettingsActivity activity = pickFolder(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "gone"));
        // The progress dialog going away marks the end of the failed copy.
        waitFor(() -> find(activity, ProgressDialogFragment.class) == null);
        assertEquals(activity.getString(R.string.settings_other_storage_move_fail), ShadowToast.getTextOfLatestToast());
        // After the failure the stored storage is still the original downloads folder.
        assertEquals(downloads, AppSettings.getInstance(activity).getStorageUri());

        // no folder picker on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openStorageDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.settings_other_storage_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(downloads, AppSettings.getInstance(activity).getStorageUri());
    }

    @Test
    public void auditGateStandsBeforeTheSettingsWhileTheReviewPageShows() {
        // With ads on and the audit not passed, the settings open behind an AuditFragment and the
        // list is hidden.
        AppConfig.adsEnabled = true;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof AuditFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.settings_list).getVisibility());
        Button btn = activity.findViewById(R.id.btn);
        // After four presses the robot_defense text shows the count 1, and the fifth press passes
        // the audit and finishes the activity.
        for (int i = 0; i < 4; i++) btn.performClick();
        assertEquals(String.format(activity.getString(R.string.robot_defense), 1), btn.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(AppSettings.getInstance(activity).isAuditPassed());
        btn.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AppSettings.getInstance(activity).isAuditPassed());

        // The passed audit is stored, so a new SettingsActivity has no current fragment and shows
        // the list.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(again.getCurrentFragment());
        assertEquals(View.VISIBLE, again.findViewById(R.id.settings_list).getVisibility());
    }
}
