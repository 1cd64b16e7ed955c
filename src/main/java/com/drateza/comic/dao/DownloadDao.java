/*
 * Maps Download objects to rows of the DOWNLOAD SQLite table for greenDAO's AbstractDao base
 * class, keyed by a Long id. createTable and dropTable run the schema SQL, and the table must
 * exist before any other statement runs. On writes the base class hands a prepared statement to
 * bindValues; on reads it passes a cursor and column offset to readKey and readEntity. One column
 * order ties these together: property ordinal k, bind position k + 1 and cursor column offset + k
 * name the same column, so adding or reordering a column means changing Properties, the CREATE
 * statement, both bindValues and both readEntity methods together. Dates are stored as
 * epoch-millisecond integers, and Score is a nullable REAL.
 */
package com.drateza.comic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "DOWNLOAD".
 */
public class DownloadDao extends AbstractDao<Download, Long> {

    /**
     * Table name, kept equal to the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOAD";

    /**
     * Properties of entity Download.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the cursor offset and one less than the bind position, so Id at 0 binds
         * at 1 and Title at 4 binds at 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Integer.class, "comicId", false, "COMIC_ID");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property TrackUrl = new Property(3, String.class, "trackUrl", false, "TRACK_URL");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property Score = new Property(8, Float.class, "score", false, "SCORE");
        public final static Property Genre = new Property(9, String.class, "genre", false, "GENRE");
        public final static Property Tags = new Property(10, String.class, "tags", false, "TAGS");
        /**
         * Typed as Date on the Java side though the column is INTEGER; bindValues and readEntity
         * convert through getTime() and new Date(long).
         */
        public final static Property UpdateTime = new Property(11, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(12, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * Passes the configuration and owning session straight to AbstractDao; nothing else is set up
     * here.
     */
    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space lets the fragment join the table name directly, giving CREATE TABLE
        // IF NOT EXISTS "DOWNLOAD" when ifNotExists is true and CREATE TABLE "DOWNLOAD" otherwise;
        // with false, running it on an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted so DESC, an SQL keyword, works as a column name;
        // AUTOINCREMENT on the INTEGER PRIMARY KEY keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"COVER\" TEXT," + // 2: cover
                "\"TRACK_URL\" TEXT," + // 3: trackUrl
                "\"TITLE\" TEXT," + // 4: title
                "\"DESC\" TEXT," + // 5: desc
                "\"AUTHOR\" TEXT," + // 6: author
                "\"STATUS\" TEXT," + // 7: status
                "\"SCORE\" REAL," + // 8: score
                "\"GENRE\" TEXT," + // 9: genre
                "\"TAGS\" TEXT," + // 10: tags
                "\"UPDATE_TIME\" INTEGER," + // 11: updateTime
                "\"CREATE_TIME\" INTEGER);"); // 12: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL fail; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD\"";
        db.execSQL(sql);
    }

    /**
     * Copies each non-null field to the statement at its 1-based position; this overload takes
     * greenDAO's DatabaseStatement wrapper and the next takes a plain Android SQLiteStatement, and
     * both must keep the same positions and conversions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Download entity) {
        // Statements are reused across entities, so earlier values are cleared first; each field
        // skipped below as null then goes in as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // A null id leaves position 1 as NULL, so SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String trackUrl = entity.getTrackUrl();
        if (trackUrl != null) {
            stmt.bindString(4, trackUrl);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }

        // The Float is widened to double for binding, and readEntity narrows it back with
        // getFloat, so 4.5f round-trips unchanged.
        Float score = entity.getScore();
        if (score != null) {
            stmt.bindDouble(9, score);
        }

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(10, genre);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(11, tags);
        }

        // Stored as milliseconds since the epoch: a Date whose getTime() is 1000 is written as
        // 1000, and readEntity rebuilds an equal Date from it.
        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime.getTime());
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, applied to a plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Download entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String trackUrl = entity.getTrackUrl();
        if (trackUrl != null) {
            stmt.bindString(4, trackUrl);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }

        Float score = entity.getScore();
        if (score != null) {
            stmt.bindDouble(9, score);
        }

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(10, genre);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(11, tags);
        }

        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(12, updateTime.getTime());
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(13, createTime.getTime());
        }
    }

    /**
     * Reads only the primary key, from column offset, and returns null when that column is NULL;
     * offset is where this entity's columns start in the cursor, 0 unless the query put other
     * columns first.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Download readEntity(Cursor cursor, int offset) {
        // Builds a new Download from thirteen consecutive columns starting at offset, in
        // Properties order; every column is checked with isNull first because the numeric Cursor
        // getters cannot return null.
        Download entity = new Download( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // trackUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // score
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // genre
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tags
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // updateTime
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)) // createTime
        );
        return entity;
    }

    /**
     * Refills an existing Download through its setters from the same columns as the constructor
     * form, so an instance already held can be refreshed without creating a new object.
     */
    @Override
    public void readEntity(Cursor cursor, Download entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrackUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setScore(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setGenre(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTags(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setCreateTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
     }

    /**
     * After an insert, stores SQLite's row id as the entity's id; _id is an INTEGER PRIMARY KEY
     * and so an alias of rowid, which makes the two the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(Download entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: both a null entity and an entity not yet inserted yield a null key.
     */
    @Override
    public Long getKey(Download entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity directly, so the entity must not be null; false
     * means the object has no stored row yet.
     */
    @Override
    public boolean hasKey(Download entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that Download instances can be changed in place, which
     * the setter-based readEntity relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
