/*
 * Checks the app database through its repositories, and checks the upgrade path init takes for old
 * files. One test writes and reads favourites and download tasks. The others build version 4 and 5
 * files (and a broken version 5 one) with raw SQL and stamp their version. upgrade then points a
 * fresh DatabaseMaster at each file, so the assertions run against the migrated tables. upgrade
 * swaps the static holder out and back, so the shared app database is left as it was.
 */
package com.drateza.comic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.drateza.comic.AppTest;
import com.drateza.comic.data.FavoriteRepository;
import com.drateza.comic.data.TaskRepository;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/** The database the app opens at start: rows kept and found, and old installs upgraded. */
public class DatabaseMasterTest extends AppTest {

    /**
     * The id is null so the database assigns one on insert; comic, source, index and state are the
     * only values the tests vary.
     */
    private static Task task(int comicId, int sourceId, int index, int state) {
        return new Task(null, comicId, sourceId, "local", index, null, "Chapter " + index, 0, 0, state, new Date(), null);
    }

    @Test
    public void repositoriesKeepAndFindRows() {
        FavoriteRepository favorites = FavoriteRepository.getInstance();
        // Blocking on the insert's single result makes the rows exist before the lookups. The
        // second favourite leaves most text columns null.
        favorites.insertAll(Arrays.asList(new Favorite(null, 9001, "c", "t", "Old", "d", "a", "OnGoing", 4.5f, "g", 0L, 1L),
                new Favorite(null, 9002, null, null, "Kept", null, null, null, 1f, null, 0L, 1L))).toBlocking().single();
        assertEquals(4.5f, favorites.findByComicId(9001).getScore(), 0f);
        favorites.deleteByComicId(9001);
        assertNull(favorites.findByComicId(9001));
        assertEquals("Kept", favorites.findByComicId(9002).getTitle());
        favorites.deleteByComicId(9002);

        TaskRepository tasks = TaskRepository.getInstance();
        // Three chapters go under source 1, with index 2 in state 3, and one chapter goes under
        // source 2.
        tasks.insertTasks(Arrays.asList(task(9001, 1, 1, 0), task(9001, 1, 2, 3), task(9001, 1, 3, 0), task(9001, 2, 4, 0)));
        assertEquals(3, (int) tasks.findTask(9001, 1, 2).getState());
        List<Task> pending = tasks.findPendingTasks(9001, 1).toBlocking().single();
        // Of the four tasks only indexes 3 and 1 come back, highest index first. The state 3 task
        // and the source 2 task are left out.
        assertEquals(Arrays.asList(3, 1), Arrays.asList(pending.get(0).getIndex(), pending.get(pending.size() - 1).getIndex()));
        assertEquals(2, pending.size());
        tasks.deleteByComicId(9001);
        assertTrue(tasks.getTasksByComicId(9001).isEmpty());
    }

    /** Version 4 and 5 files (no COMIC_UPDATE_TIME; version 4 has no TAG table) opened by init. */
    @Test
    public void oldDatabasesAreUpgradedWithTheirRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int version : new int[]{4, 5}) {
            final File file = new File(context.getCacheDir(), "legacy" + version + ".db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Only the columns named in the inserts below get values and the rest stay null; SCORE
            // is NOT NULL, so every insert supplies one.
            old.execSQL("CREATE TABLE FAVORITE (_id INTEGER PRIMARY KEY AUTOINCREMENT, COMIC_ID INTEGER, COVER_URL TEXT,"
                    + " TRACK_URL TEXT, TITLE TEXT, `DESC` TEXT, AUTHOR TEXT, STATUS TEXT, SCORE REAL NOT NULL, GENRE TEXT, CREATE_TIME INTEGER)");
            old.execSQL("CREATE TABLE HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, COMIC_ID INTEGER, COVER_URL TEXT, TRACK_URL TEXT,"
                    + " TITLE TEXT, `DESC` TEXT, AUTHOR TEXT, `INDEX` INTEGER, STATUS TEXT, SCORE REAL NOT NULL, GENRE TEXT, TAGS TEXT, UPDATE_TIME INTEGER)");
            old.execSQL("CREATE TABLE SOURCE_HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, COMIC_ID INTEGER, SOURCE_ID INTEGER,"
                    + " `INDEX` INTEGER, PAGE INTEGER, TITLE TEXT, UPDATE_TIME INTEGER, CREATE_TIME INTEGER)");
            old.execSQL("INSERT INTO FAVORITE (COMIC_ID, TITLE, SCORE, CREATE_TIME) VALUES (?, ?, ?, ?)", new Object[]{7, "Fav", 3.5, 11});
            old.execSQL("INSERT INTO HISTORY (COMIC_ID, TITLE, `INDEX`, SCORE, TAGS, UPDATE_TIME) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{7, "Hist", 4, 2.0, "Action", 22});
            old.execSQL("INSERT INTO SOURCE_HISTORY (COMIC_ID, SOURCE_ID, `INDEX`, PAGE, TITLE, UPDATE_TIME, CREATE_TIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{7, 2, 4, 9, "Ch 4", 33, 44});
            // The Task and Download tables come from the current DAOs through greenDAO's database
            // wrapper; false means no IF NOT EXISTS clause is added.
            StandardDatabase oldDb = new StandardDatabase(old);
            TaskDao.createTable(oldDb, false);
            DownloadDao.createTable(oldDb, false);
            if (version == 5) {
                TagDao.createTable(oldDb, false);
                old.execSQL("INSERT INTO TAG (NAME) VALUES (?)", new Object[]{"Drama"});
            }
            // One task row lets the upgrade check show that downloads are carried across.
            new DaoMaster(oldDb).newSession().getTaskDao().insert(task(7, 2, 4, 1));
            // The stored version is what marks the file as an old install when init opens it.
            // Closing releases the file for init.
            old.setVersion(version);
            old.close();

            upgrade(file, master -> {
                Favorite favorite = master.getFavoriteDao().loadAll().get(0);
                // The title is kept, and the column the upgrade adds reads 0 for the old row.
                assertEquals(Arrays.asList("Fav", 0L), Arrays.asList(favorite.getTitle(), favorite.getComicUpdateTime()));
                History history = master.getHistoryDao().loadAll().get(0);
                assertEquals(Arrays.asList("Action", 22L), Arrays.asList(history.getTags(), history.getUpdateTime()));
                SourceHistory source = master.getSourceHistoryDao().loadAll().get(0);
                // Index 4, page 9 and create time 44 are copied unchanged from the old
                // SOURCE_HISTORY row.
                assertEquals(Arrays.asList(4, 9, 44L), Arrays.asList(source.getIndex(), source.getPage(), source.getCreateTime()));
                assertEquals(1, master.getTaskDao().count());   // downloads survive a clean migration
                master.getTagDao().insert(new Tag(null, "Action"));
                // Version 5 already held "Drama", so one insert makes 2 rows. Version 4 had no TAG
                // table, so the upgrade creates an empty one and the insert makes 1.
                assertEquals(version == 5 ? 2 : 1, master.getTagDao().count());
            });
        }
    }

    /**
     * init opens once per process: the app's holder is set aside, and the app's database name
     * resolves to the old file, so init takes the path an upgraded install takes.
     */
    private static void upgrade(File file, Consumer<DatabaseMaster> check) throws Exception {
        // Reading the static field first and restoring it in finally puts the app-wide holder back
        // even when init or the check throws.
        Field field = DatabaseMaster.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object appMaster = field.get(null);
        field.set(null, null);
        try {
            // Every database name this context is asked for resolves to the given file.
            DatabaseMaster.instance().init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override
                public File getDatabasePath(String name) {
                    return file;
                }
            });
            check.accept(DatabaseMaster.instance());
            // Closing here keeps the connection init opened from staying open once the app's
            // holder is back.
            DatabaseMaster.instance().getDaoSession().getDatabase().close();
        } finally {
            field.set(null, appMaster);
        }
    }

    /** A version 5 file whose FAVORITE table is missing: the migration fails, and no table is left missing or old. */
    @Test
    public void aFailedUpgradeLeavesEveryTableUsable() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partial5.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This HISTORY has only four columns, and the file has no FAVORITE or SOURCE_HISTORY table
        // at all.
        old.execSQL("CREATE TABLE HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, COMIC_ID INTEGER, TITLE TEXT, UPDATE_TIME INTEGER)");
        old.execSQL("INSERT INTO HISTORY (COMIC_ID, TITLE, UPDATE_TIME) VALUES (?, ?, ?)", new Object[]{7, "Hist", 22});
        TagDao.createTable(new StandardDatabase(old), false);
        old.setVersion(5);
        old.close();
        // Counts cannot be negative, so a sum of 0 means each table answers its query and is
        // empty, including the old history row. A table still missing would make its query throw.
        upgrade(file, master -> assertEquals(0,
                master.getHistoryDao().loadAll().size() + master.getFavoriteDao().count() + master.getSourceHistoryDao().count()));
    }
}
