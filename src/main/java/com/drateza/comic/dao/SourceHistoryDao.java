/*
 * Maps SourceHistory objects to the SOURCE_HISTORY table for greenDAO's AbstractDao, which calls
 * the hooks below when it inserts, updates, loads or refreshes rows. Each of the ten fields has
 * one column, and its position is the same everywhere: Properties ordinal n, cursor column offset
 * + n and bind index n + 1. Every column is nullable, so each field is bound only when set and is
 * read back as null when the cell is NULL. Adding or reordering a field means changing all of
 * those places together, plus the table itself.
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
 * DAO for table "SOURCE_HISTORY".
 */
public class SourceHistoryDao extends AbstractDao<SourceHistory, Long> {

    public static final String TABLENAME = "SOURCE_HISTORY";

    /**
     * Properties of entity SourceHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must equal the column's position in the CREATE statement below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Integer.class, "comicId", false, "COMIC_ID");
        public final static Property SourceId = new Property(2, Integer.class, "sourceId", false, "SOURCE_ID");
        public final static Property SourceName = new Property(3, String.class, "sourceName", false, "SOURCE_NAME");
        /**
         * The column is named "INDEX", an SQL keyword, which works only because every identifier
         * in this DAO's SQL is double-quoted. Queries written by hand must quote it too.
         */
        public final static Property Index = new Property(4, Integer.class, "index", false, "INDEX");
        public final static Property Page = new Property(5, Integer.class, "page", false, "PAGE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property ComicUpdateTime = new Property(7, Long.class, "comicUpdateTime", false, "COMIC_UPDATE_TIME");
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(9, Long.class, "createTime", false, "CREATE_TIME");
    }


    public SourceHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists only adds the IF NOT EXISTS clause and no migration is done, so an existing
        // table with older columns is kept as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SOURCE_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"SOURCE_ID\" INTEGER," + // 2: sourceId
                "\"SOURCE_NAME\" TEXT," + // 3: sourceName
                "\"INDEX\" INTEGER," + // 4: index
                "\"PAGE\" INTEGER," + // 5: page
                "\"TITLE\" TEXT," + // 6: title
                "\"COMIC_UPDATE_TIME\" INTEGER," + // 7: comicUpdateTime
                "\"UPDATE_TIME\" INTEGER," + // 8: updateTime
                "\"CREATE_TIME\" INTEGER);"); // 9: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOURCE_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SourceHistory entity) {
        // The statement is reused across entities, so old bindings are cleared and every unset
        // field that is skipped stays NULL. For example, an entity with page null that follows one
        // with page 7 stores NULL, not 7.
        stmt.clearBindings();

        // Leaving id unbound on insert lets SQLite assign the next AUTOINCREMENT key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            // Integer values are widened to long for bindLong and come back through getInt, which
            // fits because the source was an int.
            stmt.bindLong(2, comicId);
        }

        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(3, sourceId);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(4, sourceName);
        }

        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(5, index);
        }

        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(6, page);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        Long comicUpdateTime = entity.getComicUpdateTime();
        if (comicUpdateTime != null) {
            stmt.bindLong(8, comicUpdateTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }
    }

    /**
     * Same binding as the overload above, for Android's own SQLiteStatement; the two must stay in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SourceHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindLong(2, comicId);
        }

        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(3, sourceId);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(4, sourceName);
        }

        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(5, index);
        }

        Integer page = entity.getPage();
        if (page != null) {
            stmt.bindLong(6, page);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        Long comicUpdateTime = entity.getComicUpdateTime();
        if (comicUpdateTime != null) {
            stmt.bindLong(8, comicUpdateTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SourceHistory readEntity(Cursor cursor, int offset) {
        // Builds a new object from one row, and each isNull check turns a NULL cell into a null
        // field instead of whatever getInt or getLong would return for it.
        SourceHistory entity = new SourceHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sourceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sourceName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // index
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // page
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // comicUpdateTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updateTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SourceHistory entity, int offset) {
        // Refills an existing object in place, with the same column order and null handling as the
        // constructor path above, so the object callers already hold is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSourceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSourceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPage(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComicUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(SourceHistory entity, long rowId) {
        // Stores the row id SQLite assigned as the entity's key and returns it, so the object can
        // later be updated or deleted by id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SourceHistory entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SourceHistory entity) {
        // Unlike getKey, this reads the id without a null check, so the entity passed in must not
        // be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that objects of this type can be changed in place, for
        // example by having their key set after insert.
        return true;
    }

}
