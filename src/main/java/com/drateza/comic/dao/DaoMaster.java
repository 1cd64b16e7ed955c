/*
 * Builds and opens the SQLite schema for the seven comic tables through greenDAO. The DaoMaster
 * constructor registers each DAO class at schema version 6, and newSession passes the resulting
 * config map to a DaoSession. OpenHelper creates every table in a new file and leaves upgrades to
 * subclasses. DevOpenHelper upgrades by dropping and recreating all tables, so their rows are
 * lost. createAllTables and dropAllTables are the shared steps these helpers call.
 */
package com.drateza.comic.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper stores this number in the file, and raising it runs onUpgrade on existing
     * files, as the 5-to-6 step in DatabaseMaster shows.
     */
    public static final int SCHEMA_VERSION = 6;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE; with ifNotExists false, a table that already
        // exists makes the call throw, which upgradeTagTable in DatabaseMaster relies on.
        FavoriteDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        SourceHistoryDao.createTable(db, ifNotExists);
        TaskDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        FavoriteDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        SourceHistoryDao.dropTable(db, ifExists);
        TaskDao.dropTable(db, ifExists);
        SearchDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // DevOpenHelper opens or creates the named file, so any version change on this path wipes
        // all data.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig keyed by DAO class to daoConfigMap; DaoSession looks
        // up these same seven keys, so a DAO added here must be added there too.
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(SourceHistoryDao.class);
        registerDaoClass(TaskDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(TagDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session scope, entities are cached per session, so loading the same key twice
        // returns the same object until DaoSession.clear().
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the rebuild go on when a table is missing; onCreate then recreates
            // all seven tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because a fresh file should not hold any table yet.
            createAllTables(db, false);
        }
    }
}
