/*
 * Maps Folder objects to rows of the FOLDER table and back for greenDAO. Columns are bound and
 * read by position, in the order of Properties: id, name, path, lastModified, exclude. On insert
 * the new row id is written back into the entity. Each attached entity gets the session so that
 * its song list can load.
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
 * DAO for table "FOLDER". Written in the form greenDAO's generator gives.
 */
public class FolderDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order in createTable and the cursor offsets in
         * readEntity; changing one means changing all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property LastModified = new Property(3, long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Exclude = new Property(4, boolean.class, "exclude", false, "EXCLUDE");
    }

    private DaoSession daoSession;

    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS the statement does nothing when the table exists; without it, SQLite
        // rejects creating a table that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PATH\" TEXT ," + // 2: path
                "\"LAST_MODIFIED\" INTEGER NOT NULL ," + // 3: lastModified
                "\"EXCLUDE\" INTEGER NOT NULL );"); // 4: exclude
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Null fields are skipped rather than bound, so clearing first stops a value from the
        // previous entity being reused; cleared slots bind as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, so AUTOINCREMENT picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getLastModified());
        // The boolean is stored as 1 or 0 in an INTEGER NOT NULL column.
        stmt.bindLong(5, entity.getExclude() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getLastModified());
        stmt.bindLong(5, entity.getExclude() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(Folder entity) {
        super.attachEntity(entity);
        // Gives the folder this DAO's session so that getSongList can query SongDao.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is the key. offset shifts every index when the folder's columns come after
        // other columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull. lastModified and exclude are NOT NULL and are read
        // directly, and any non-zero short means excluded.
        Folder entity = new Folder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3), // lastModified
            cursor.getShort(offset + 4) != 0 // exclude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        // Refills an existing object in place, with the same null rules as the readEntity that
        // builds a new Folder.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastModified(cursor.getLong(offset + 3));
        entity.setExclude(cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // Stores the generated row id in the entity, so callers see it as soon as insert returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Folder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Folder entity) {
        // A null id means not inserted yet; greenDAO's save() uses this to choose between insert
        // and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
