/*
 * Maps Playlist objects to and from the PLAYLIST table under greenDAO's AbstractDao. Unlike the
 * other DAOs here, it keeps the DaoSession so that every Playlist it hands out can later resolve
 * its song list. Writes go through bindValues in the column order of createTable, and reads go
 * through readEntity at a cursor offset. attachEntity is where the session is set on each entity
 * the DAO takes in.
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
 * DAO for table "PLAYLIST". Written in the form greenDAO's generator gives.
 */
public class PlaylistDao extends AbstractDao<Playlist, Long> {

    public static final String TABLENAME = "PLAYLIST";

    /**
     * Properties of entity Playlist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlaylistName = new Property(1, String.class, "playlistName", false, "PLAYLIST_NAME");
        public final static Property Created = new Property(2, long.class, "created", false, "CREATED");
        public final static Property Modified = new Property(3, long.class, "modified", false, "MODIFIED");
        public final static Property Favorite = new Property(4, boolean.class, "favorite", false, "FAVORITE");
    }

    /**
     * Passed on to each attached Playlist; without it Playlist.getSongList throws.
     */
    private DaoSession daoSession;

    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // favorite is stored as INTEGER 1 or 0; PLAYLIST_NAME is the only nullable data column.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYLIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAYLIST_NAME\" TEXT ," + // 1: playlistName
                "\"CREATED\" INTEGER NOT NULL ," + // 2: created
                "\"MODIFIED\" INTEGER NOT NULL ," + // 3: modified
                "\"FAVORITE\" INTEGER NOT NULL );"); // 4: favorite
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Playlist entity) {
        // Clearing first keeps a null id or name from carrying the previous entity's value in a
        // reused statement; a NULL id lets SQLite assign the row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        stmt.bindLong(3, entity.getCreated());
        stmt.bindLong(4, entity.getModified());
        // true is written as 1 and false as 0, matching the read side, which treats any non-zero
        // value as true.
        stmt.bindLong(5, entity.getFavorite() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Playlist entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        stmt.bindLong(3, entity.getCreated());
        stmt.bindLong(4, entity.getModified());
        stmt.bindLong(5, entity.getFavorite() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(Playlist entity) {
        // The base class registers the entity; this override adds the session, so each Playlist
        // that greenDAO loads or inserts can resolve its songs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Playlist readEntity(Cursor cursor, int offset) {
        // Builds the object through the full constructor in column order. id and name may be NULL,
        // while created and modified are NOT NULL. favorite is decoded from the stored integer,
        // e.g. 1 gives true and 0 gives false.
        Playlist entity = new Playlist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // playlistName
            cursor.getLong(offset + 2), // created
            cursor.getLong(offset + 3), // modified
            cursor.getShort(offset + 4) != 0 // favorite
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Playlist entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylistName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreated(cursor.getLong(offset + 2));
        entity.setModified(cursor.getLong(offset + 3));
        entity.setFavorite(cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Playlist entity, long rowId) {
        // Gives the caller's object the id SQLite assigned, so a playlist inserted here can then
        // be updated, deleted or used as a PLAYLIST_ID in the join table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Playlist entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Playlist entity) {
        // Requires a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
