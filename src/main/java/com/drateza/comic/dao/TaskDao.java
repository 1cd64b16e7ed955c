/*
 * Maps Task objects to the twelve-column TASK table for greenDAO's AbstractDao, which calls these
 * hooks on insert, update, load and refresh. Field n of Properties lives at cursor offset + n and
 * bind index n + 1, and the CREATE statement lists the columns in that same order. Two kinds of
 * column differ from the rest: progress and max are NOT NULL and are always bound and read, and
 * createTime is a java.util.Date kept as a millisecond number. A change to a field has to be made
 * in Properties, the table, both bindValues overloads and both readEntity methods.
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
 * DAO for table "TASK".
 */
public class TaskDao extends AbstractDao<Task, Long> {

    public static final String TABLENAME = "TASK";

    /**
     * Properties of entity Task.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, Integer.class, "comicId", false, "COMIC_ID");
        public final static Property SourceId = new Property(2, Integer.class, "sourceId", false, "SOURCE_ID");
        public final static Property SourceName = new Property(3, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property Index = new Property(4, Integer.class, "index", false, "INDEX");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        /**
         * Progress and Max use primitive int.class to match their NOT NULL columns, while every
         * other property uses a wrapper or reference type and may be null.
         */
        public final static Property Progress = new Property(7, int.class, "progress", false, "PROGRESS");
        public final static Property Max = new Property(8, int.class, "max", false, "MAX");
        public final static Property State = new Property(9, Integer.class, "state", false, "STATE");
        /**
         * The Java type is Date while the column is INTEGER, and the conversion happens in
         * bindValues and readEntity.
         */
        public final static Property CreateTime = new Property(10, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property TrackUrl = new Property(11, String.class, "trackUrl", false, "TRACK_URL");
    }


    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROGRESS and MAX are NOT NULL, so an insert would fail if they were left unbound.
        // bindValues binds them for every entity, even when both are 0.
        db.execSQL("CREATE TABLE " + constraint + "\"TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMIC_ID\" INTEGER," + // 1: comicId
                "\"SOURCE_ID\" INTEGER," + // 2: sourceId
                "\"SOURCE_NAME\" TEXT," + // 3: sourceName
                "\"INDEX\" INTEGER," + // 4: index
                "\"PATH\" TEXT," + // 5: path
                "\"TITLE\" TEXT," + // 6: title
                "\"PROGRESS\" INTEGER NOT NULL," + // 7: progress
                "\"MAX\" INTEGER NOT NULL," + // 8: max
                "\"STATE\" INTEGER," + // 9: state
                "\"CREATE_TIME\" INTEGER," + // 10: createTime
                "\"TRACK_URL\" TEXT);"); // 11: trackUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, a missing table makes the DROP fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Task entity) {
        // Clearing is needed because the statement is reused: every nullable field is skipped when
        // null and must end up NULL, not the previous task's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite assign the AUTOINCREMENT key on insert.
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

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        // progress and max are bound with no null check because they are ints, so a new Task that
        // never set them stores 0 and 0.
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getMax());

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(10, state);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // The Date is stored as its getTime() value in milliseconds since the epoch; for
            // example, the epoch itself is stored as 0.
            stmt.bindLong(11, createTime.getTime());
        }

        String trackUrl = entity.getTrackUrl();
        if (trackUrl != null) {
            stmt.bindString(12, trackUrl);
        }
    }

    /**
     * Same bindings as the overload above, for Android's SQLiteStatement, and the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Task entity) {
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

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getMax());

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(10, state);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime.getTime());
        }

        String trackUrl = entity.getTrackUrl();
        if (trackUrl != null) {
            stmt.bindString(12, trackUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Task readEntity(Cursor cursor, int offset) {
        // Builds a new Task from one row, turning NULL cells into null fields. The NOT NULL
        // progress and max columns are read directly without an isNull check.
        Task entity = new Task( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comicId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sourceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sourceName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // index
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.getInt(offset + 7), // progress
            cursor.getInt(offset + 8), // max
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // state
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // createTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // trackUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Task entity, int offset) {
        // Refreshes an existing Task in place, in the same column order and with the same null
        // handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSourceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSourceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProgress(cursor.getInt(offset + 7));
        entity.setMax(cursor.getInt(offset + 8));
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // The stored millisecond number is turned back into a Date, so a value written from
        // createTime.getTime() reads back as an equal Date.
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setTrackUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Task entity, long rowId) {
        // Writes the row id SQLite assigned back into the task so that later updates and deletes
        // hit the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Task entity) {
        // A null task gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Task entity) {
        // This reads the id without a null check, so the task passed in must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that tasks can be changed in place, for example by
        // having their key set after insert.
        return true;
    }

}
