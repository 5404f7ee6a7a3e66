/*
 * Maps History objects to and from the HISTORY table for greenDAO's AbstractDao, which drives
 * these methods. createTable builds the table, and the bindValues pair writes an entity into an
 * insert or update statement. The readEntity pair and readKey turn a cursor row back into an
 * object, and updateKeyAfterInsert hands the new row id back to the entity. All of them share one
 * column order: the ordinal in Properties, the offset read from the cursor, and one less than the
 * bind index.
 */
package com.free.music.mp3.player.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY". Written in the form greenDAO's generator gives.
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, Long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(2, long.class, "timePlayed", false, "TIME_PLAYED");
        public final static Property PlayCount = new Property(3, int.class, "playCount", false, "PLAY_COUNT");
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeated call leaves an existing table alone instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER ," + // 1: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL ," + // 2: timePlayed
                "\"PLAY_COUNT\" INTEGER NOT NULL );"); // 3: playCount
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Clearing first matters because statements are reused. A null id or songId leaves its
        // slot unbound, and without the clear that slot would keep the previous entity's value. An
        // unbound id inserts as NULL, and SQLite then assigns the row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
        // TIME_PLAYED and PLAY_COUNT are NOT NULL, so they are always bound; playCount widens from
        // int to long.
        stmt.bindLong(3, entity.getTimePlayed());
        stmt.bindLong(4, entity.getPlayCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long songId = entity.getSongId();
        if (songId != null) {
            stmt.bindLong(2, songId);
        }
        stmt.bindLong(3, entity.getTimePlayed());
        stmt.bindLong(4, entity.getPlayCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so the same code
        // reads rows that carry other columns in front.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Only the nullable columns are checked with isNull before reading.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // songId
            cursor.getLong(offset + 2), // timePlayed
            cursor.getInt(offset + 3) // playCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimePlayed(cursor.getLong(offset + 2));
        entity.setPlayCount(cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so the caller's object gets its
        // key without being read again.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        // Unlike getKey, this reads the id directly, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
