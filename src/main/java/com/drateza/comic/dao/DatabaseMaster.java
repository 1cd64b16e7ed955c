/*
 * Keeps one process-wide DaoSession for the comic database and brings older database files up to
 * the current schema. instance() returns a lazily created singleton, and init(Context) must run
 * before any getter. init opens the file through UpgradeOpenHelper, which checks the stored
 * version and adds the tag table, migrates the favorite, history and source history rows, or drops
 * everything. The DAO getters forward to that one session, so all callers share its identity
 * scope.
 */
package com.drateza.comic.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class DatabaseMaster {
    // 数据库管理
    private static DatabaseMaster sInstance;
    /**
     * Holds the context from the first init call only.
     */
    private Context mContext;
    /**
     * Null until init runs; the getters below dereference it, so calling them earlier throws
     * NullPointerException.
     */
    private DaoSession mDaoSession;

    private DatabaseMaster() {
    }

    public static DatabaseMaster instance() {
        // The first call creates the object, and every later call returns that same one.
        if (sInstance == null) {
            sInstance = new DatabaseMaster();
        }
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public DownloadDao getDownloadDao() {
        return mDaoSession.getDownloadDao();
    }

    public FavoriteDao getFavoriteDao() {
        return mDaoSession.getFavoriteDao();
    }

    public HistoryDao getHistoryDao() {
        return mDaoSession.getHistoryDao();
    }

    public SearchDao getSearchDao() {
        return mDaoSession.getSearchDao();
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return mDaoSession.getSourceHistoryDao();
    }

    public TagDao getTagDao() {
        return mDaoSession.getTagDao();
    }

    public TaskDao getTaskDao() {
        return mDaoSession.getTaskDao();
    }

    public void init(Context context) {
        // Only the first init opens the database; later calls, even with another context, keep the
        // existing session.
        if (sInstance.mDaoSession == null) {
            mContext = context;
            // A null cursor factory gives the default cursors. Opening the writable database on
            // the next line is what runs onCreate, onUpgrade or onDowngrade on this helper.
            DaoMaster.OpenHelper helper = new UpgradeOpenHelper(sInstance.mContext, "com.drateza.comic.db", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            sInstance.mDaoSession = daoMaster.newSession();
        }
    }

    private static final class UpgradeOpenHelper extends DaoMaster.OpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        void upgradeTagTable(Database db) {
            try {
                // With ifNotExists false this throws when the tag table already exists. The
                // fallback then rebuilds every table empty, so all stored rows are lost.
                TagDao.createTable(db, false);
            } catch (Exception e) {
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        }

        /**
         * Copies the favorite, history and source history rows into memory, rebuilds each table
         * with the current schema, and inserts the rows again; comicUpdateTime has no old column
         * and starts at 0. If any step fails, these tables and the download and task tables are
         * rebuilt empty, so none is left on the old schema.
         */
        void migrateLegacyTables(Database db) {
            Cursor cursor = null;
            // This session works on the same database the upgrade is using, so its inserts land in
            // the tables rebuilt below.
            DaoSession daoSession = new DaoMaster(db).newSession();
            try {
                // Rows are read by column name before the old table is dropped, and _id is copied
                // too, so each row keeps its key after reinsertion.
                cursor = db.rawQuery("select * from FAVORITE", null);
                List<Favorite> favorites = new ArrayList<>();
                // An empty table skips the loop; the table is still rebuilt and an empty list is
                // inserted.
                if (cursor.moveToFirst()) {
                    do {
                        Favorite favorite = new Favorite();
                        favorite.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        favorite.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        favorite.setCoverUrl(cursor.getString(cursor.getColumnIndex("COVER_URL")));
                        favorite.setTrackUrl(cursor.getString(cursor.getColumnIndex("TRACK_URL")));
                        favorite.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        favorite.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
                        favorite.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                        favorite.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                        favorite.setScore(cursor.getFloat(cursor.getColumnIndex("SCORE")));
                        favorite.setGenre(cursor.getString(cursor.getColumnIndex("GENRE")));
                        favorite.setComicUpdateTime(0L);
                        favorite.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                        favorites.add(favorite);
                    } while (cursor.moveToNext());
                }
                // Closed here because the variable is reassigned to the next query.
                cursor.close();
                FavoriteDao.dropTable(db, true);
                FavoriteDao.createTable(db, true);
                // insertInTx writes the whole list in one transaction.
                daoSession.getFavoriteDao().insertInTx(favorites);

                cursor = db.rawQuery("select * from HISTORY", null);
                List<History> histories = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        History history = new History();
                        history.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        history.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        history.setCoverUrl(cursor.getString(cursor.getColumnIndex("COVER_URL")));
                        history.setTrackUrl(cursor.getString(cursor.getColumnIndex("TRACK_URL")));
                        history.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        history.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
                        history.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                        history.setIndex(cursor.getInt(cursor.getColumnIndex("INDEX")));
                        history.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                        history.setScore(cursor.getFloat(cursor.getColumnIndex("SCORE")));
                        history.setGenre(cursor.getString(cursor.getColumnIndex("GENRE")));
                        history.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
                        history.setComicUpdateTime(0L);
                        history.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME")));
                        histories.add(history);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                HistoryDao.dropTable(db, true);
                HistoryDao.createTable(db, true);
                daoSession.getHistoryDao().insertInTx(histories);

                cursor = db.rawQuery("select * from SOURCE_HISTORY", null);
                List<SourceHistory> sourceHistories = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        SourceHistory sourceHistory = new SourceHistory();
                        sourceHistory.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        sourceHistory.setComicId(cursor.getInt(cursor.getColumnIndex("COMIC_ID")));
                        sourceHistory.setSourceId(cursor.getInt(cursor.getColumnIndex("SOURCE_ID")));
                        sourceHistory.setIndex(cursor.getInt(cursor.getColumnIndex("INDEX")));
                        sourceHistory.setPage(cursor.getInt(cursor.getColumnIndex("PAGE")));
                        sourceHistory.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        sourceHistory.setComicUpdateTime(0L);
                        sourceHistory.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME")));
                        sourceHistory.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                        sourceHistories.add(sourceHistory);
                    } while (cursor.moveToNext());
                }
                SourceHistoryDao.dropTable(db, true);
                SourceHistoryDao.createTable(db, true);
                daoSession.getSourceHistoryDao().insertInTx(sourceHistories);
            } catch (Exception e) {
                // The tag and search tables are not touched on this path.
                e.printStackTrace();
                FavoriteDao.dropTable(db, true);
                FavoriteDao.createTable(db, true);
                HistoryDao.dropTable(db, true);
                HistoryDao.createTable(db, true);
                SourceHistoryDao.dropTable(db, true);
                SourceHistoryDao.createTable(db, true);
                DownloadDao.dropTable(db, true);
                DownloadDao.createTable(db, true);
                TaskDao.dropTable(db, true);
                TaskDao.createTable(db, true);
            } finally {
                // Closes whichever cursor is still held: the source history one on success, or the
                // query that was open when an exception was thrown.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws. Here a file from a newer schema is
            // wiped and rebuilt at version 6 instead. The SQLiteDatabase overload of onCreate
            // wraps db and reaches OpenHelper.onCreate(Database).
            DaoMaster.dropAllTables(new StandardDatabase(db), true);
            onCreate(db);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // oldVersion is the number stored in the file, and newVersion is SCHEMA_VERSION. For
            // example, a file at 4 opened by this code (6) first gains the tag table and then has
            // its rows migrated.
            if (oldVersion == 4 && newVersion == 5) {
                upgradeTagTable(db);
            } else if (oldVersion == 4 && newVersion == 6) {
                upgradeTagTable(db);
                migrateLegacyTables(db);
            } else if (oldVersion == 5 && newVersion == 6) {
                migrateLegacyTables(db);
            } else {
                // Any other pair, such as 3 to 6, drops all seven tables and recreates them empty.
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        }
    }
}
