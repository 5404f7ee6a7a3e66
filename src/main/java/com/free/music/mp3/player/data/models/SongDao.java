/*
 * Maps Song objects to and from the SONG table under greenDAO's AbstractDao, and also serves the
 * songList relations of Playlist and Folder. Writing goes through bindValues and reading through
 * readEntity and readKey, all sharing one column order. Properties ordinal n is cursor offset+n
 * and statement bind index n+1; for example, Title is ordinal 2, read at offset+2 and bound at 3.
 * The two relation queries are built once, cached in fields, and reused per thread with a fresh
 * parameter on each call.
 */
package com.free.music.mp3.player.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "SONG". Written in the form greenDAO's generator gives.
 */
public class SongDao extends AbstractDao<Song, Long> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, long.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Track = new Property(3, int.class, "track", false, "TRACK");
        public final static Property Year = new Property(4, int.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property DateModified = new Property(7, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property AlbumId = new Property(8, long.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumName = new Property(9, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property ArtistId = new Property(10, long.class, "artistId", false, "ARTIST_ID");
        public final static Property ArtistName = new Property(11, String.class, "artistName", false, "ARTIST_NAME");
        public final static Property FolderId = new Property(12, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property Exclude = new Property(13, boolean.class, "exclude", false, "EXCLUDE");
    }

    /**
     * Built lazily on first use under the lock on this DAO, then reused for every playlist; only
     * its parameter value changes between calls.
     */
    private Query<Song> playlist_SongListQuery;
    /**
     * Same scheme as playlist_SongListQuery, for songs filtered by FOLDER_ID.
     */
    private Query<Song> folder_SongListQuery;

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TITLE, DATA, ALBUM_NAME, ARTIST_NAME and FOLDER_ID may hold NULL; the rest are NOT
        // NULL and are bound and read without null checks. EXCLUDE holds a boolean as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT ," + // 2: title
                "\"TRACK\" INTEGER NOT NULL ," + // 3: track
                "\"YEAR\" INTEGER NOT NULL ," + // 4: year
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"DATA\" TEXT ," + // 6: data
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 7: dateModified
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 8: albumId
                "\"ALBUM_NAME\" TEXT ," + // 9: albumName
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 10: artistId
                "\"ARTIST_NAME\" TEXT ," + // 11: artistName
                "\"FOLDER_ID\" INTEGER ," + // 12: folderId
                "\"EXCLUDE\" INTEGER NOT NULL );"); // 13: exclude
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Clearing first matters because the statement is reused. Each nullable value that is null
        // is skipped, and the clear makes that slot NULL rather than the previous song's value. A
        // NULL id lets SQLite assign the row id on insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // cursorId is a primitive, so -1 is written as is and there is no null case.
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrack());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        // exclude true becomes 1 and false 0; readEntity treats any non-zero value as true.
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload above, for the platform statement type; the
     * two must stay in step when a column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrack());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());

        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());

        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the Song's first column within the row, so this works both for
        // plain Song queries and for rows holding other columns in front.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Arguments follow the fourteen-column order. Nullable columns are checked with isNull
        // first, NOT NULL columns are read directly, and exclude is decoded from its stored
        // integer.
        Song entity = new Song( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3), // track
            cursor.getInt(offset + 4), // year
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data
            cursor.getLong(offset + 7), // dateModified
            cursor.getLong(offset + 8), // albumId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // albumName
            cursor.getLong(offset + 10), // artistId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // artistName
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // folderId
            cursor.getShort(offset + 13) != 0 // exclude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Refills an existing Song in place with the same column mapping as the two-argument
        // readEntity; any change to one must be made in the other.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrack(cursor.getInt(offset + 3));
        entity.setYear(cursor.getInt(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDateModified(cursor.getLong(offset + 7));
        entity.setAlbumId(cursor.getLong(offset + 8));
        entity.setAlbumName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistId(cursor.getLong(offset + 10));
        entity.setArtistName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFolderId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setExclude(cursor.getShort(offset + 13) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // Writes the new row id back so the caller's Song can be updated or deleted without
        // reloading.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Song entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Song entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "songList" to-many relationship of Playlist. */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        // The lock keeps two threads from building the cached query at once; building happens only
        // on the first call.
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // Joins each Song's primary key to JoinSongWithPlayList.SONG_ID and keeps rows
                // whose PLAYLIST_ID equals the parameter, giving the songs of one playlist.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting the
        // parameter here cannot change another thread's query.
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        // Needed on every call because the cached query still holds the value from the call that
        // built it. For example, a first call with 5 builds the query with 5, and a later call
        // with 8 resets parameter 0 to 8 before listing.
        query.setParameter(0, playlistId);
        return query.list();
    }

    /** Internal query to resolve the "songList" to-many relationship of Folder. */
    public List<Song> _queryFolder_SongList(Long folderId) {
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // null only fills the slot at build time; the real folder id is set on each call
                // below as parameter 0.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        // Supplies this call's folder id to the shared query before running it.
        query.setParameter(0, folderId);
        return query.list();
    }

}
