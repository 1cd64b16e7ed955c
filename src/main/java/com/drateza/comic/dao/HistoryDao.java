/*
 * Maps History objects to rows of the HISTORY SQLite table through greenDAO's AbstractDao, keyed
 * by a Long id. createTable and dropTable run the schema SQL. Writes go through bindValues, which
 * fills a prepared statement, and reads go through readKey and readEntity, which take columns from
 * a cursor starting at a given offset. Property ordinal k, bind position k + 1 and cursor column
 * offset + k name the same column, so the Properties list, the CREATE statement, both bindValues
 * and both readEntity methods must change together. Index sits at ordinal 7, so every later column
 * is one place further on than in FavoriteDao; score is primitive and NOT NULL and skips null
 * checks.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    /**
     * Table name, matching the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets and one below bind positions: Index at 7 binds at 8, Score
         * at 9 binds at 10, and UpdateTime at 13 binds at 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Integer.class, "comicId", false, "COMIC_ID");
        public final static Property CoverUrl = new Property(2, String.class, "coverUrl", false, "COVER_URL");
        public final static Property TrackUrl = new Property(3, String.class, "trackUrl", false, "TRACK_URL");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        /**
         * The column is quoted in the SQL because INDEX is a keyword.
         */
        public final static Property Index = new Property(7, Integer.class, "index", false, "INDEX");
        public final static Property Status = new Property(8, String.class, "status", false, "STATUS");
        /**
         * Declared with float.class because the entity field is primitive and never null.
         */
        public final static Property Score = new Property(9, float.class, "score", false, "SCORE");
        public final static Property Genre = new Property(10, String.class, "genre", false, "GENRE");
        public final static Property Tags = new Property(11, String.class, "tags", false, "TAGS");
        public final static Property ComicUpdateTime = new Property(12, Long.class, "comicUpdateTime", false, "COMIC_UPDATE_TIME");
        /**
         * Long of epoch milliseconds, stored directly in an INTEGER column with no Date
         * conversion.
         */
        public final static Property UpdateTime = new Property(13, Long.class, "updateTime", false, "UPDATE_TIME");
    }


    /**
     * Passes the configuration and session to AbstractDao; nothing else is initialized.
     */
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Produces CREATE TABLE IF NOT EXISTS "HISTORY" when ifNotExists is true; with false,
        // execSQL fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Double quotes let the keywords DESC and INDEX be used as column names; AUTOINCREMENT
        // keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"COVER_URL\" TEXT," + // 2: coverUrl
                "\"TRACK_URL\" TEXT," + // 3: trackUrl
                "\"TITLE\" TEXT," + // 4: title
                "\"DESC\" TEXT," + // 5: desc
                "\"AUTHOR\" TEXT," + // 6: author
                "\"INDEX\" INTEGER," + // 7: index
                "\"STATUS\" TEXT," + // 8: status
                "\"SCORE\" REAL NOT NULL," + // 9: score
                "\"GENRE\" TEXT," + // 10: genre
                "\"TAGS\" TEXT," + // 11: tags
                "\"COMIC_UPDATE_TIME\" INTEGER," + // 12: comicUpdateTime
                "\"UPDATE_TIME\" INTEGER);"); // 13: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored; with false execSQL fails on it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field at its 1-based position for the DatabaseStatement wrapper; the
     * SQLiteStatement overload below has to stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // The statement is reused, so leftover values are cleared first and each null field
        // skipped below is bound as SQL NULL.
        stmt.clearBindings();

        // A NULL at position 1 lets SQLite choose the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(3, coverUrl);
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

        // The Integer is widened to long for binding, and readEntity narrows it back with getInt,
        // so 42 round-trips as 42.
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(8, index);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
        // Always bound because getScore returns a primitive; an unset score goes in as 0.0 and
        // satisfies SCORE's NOT NULL.
        stmt.bindDouble(10, entity.getScore());

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(11, genre);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }

        Long comicUpdateTime = entity.getComicUpdateTime();
        if (comicUpdateTime != null) {
            stmt.bindLong(13, comicUpdateTime);
        }

        // Epoch milliseconds are bound as they are, so 1000 is written as 1000.
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(14, updateTime);
        }
    }

    /**
     * Same mapping as the overload above, for a plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(3, coverUrl);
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

        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(8, index);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(9, status);
        }
        stmt.bindDouble(10, entity.getScore());

        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(11, genre);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }

        Long comicUpdateTime = entity.getComicUpdateTime();
        if (comicUpdateTime != null) {
            stmt.bindLong(13, comicUpdateTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(14, updateTime);
        }
    }

    /**
     * Reads only the id at offset, or null when it is NULL; offset marks where this entity's
     * columns begin in the cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Builds a History from fourteen columns starting at offset, in Properties order; nullable
        // columns go through isNull because numeric getters cannot return null, while score at
        // offset + 9 is read directly because its column is NOT NULL.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // trackUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // index
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // status
            cursor.getFloat(offset + 9), // score
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // genre
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tags
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // comicUpdateTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // updateTime
        );
        return entity;
    }

    /**
     * Updates an existing History through its setters from the same columns, so an instance
     * already held can be refreshed without creating a new object.
     */
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCoverUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrackUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIndex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScore(cursor.getFloat(offset + 9));
        entity.setGenre(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTags(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setComicUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setUpdateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    /**
     * Stores SQLite's row id in the entity after insert; since _id is an INTEGER PRIMARY KEY, that
     * row id is the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity and for an entity not yet inserted.
     */
    @Override
    public Long getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so the entity must be non-null; false means it has no stored
     * row yet.
     */
    @Override
    public boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    /**
     * Tells the base class that History instances can be changed in place, as the setter-based
     * readEntity needs.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
