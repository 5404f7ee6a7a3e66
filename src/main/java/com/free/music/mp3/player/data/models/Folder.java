/*
 * Holds one FOLDER row plus a list of its songs that is loaded on demand. FolderDao attaches the
 * session when it loads or inserts a folder. getSongList needs that session: it queries SongDao by
 * this folder's id on the first call, then keeps the list until resetSongList clears it.
 */
package com.free.music.mp3.player.data.models;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A folder holding songs (greenDAO entity FOLDER); songs point at it through Song.folderId.
 * exclude marks a folder hidden from the library.
 */
public class Folder {
    private Long id;
    private String name;
    private String path;
    private long lastModified;
    private boolean exclude;

    /**
     * Null until the first getSongList call, and stale after songs change until resetSongList is
     * called.
     */
    private List<Song> songList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Folder() {
    }

    /**
     * Leaves id null so that insert assigns one, and exclude false.
     */
    public Folder(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    public Folder(Long id, String name, String path, long lastModified, boolean exclude) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
        this.exclude = exclude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Named getExclude rather than isExclude; FolderDao and GreenDAOHelper call it by this name.
     */
    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            // A Folder created with new and never loaded or inserted has no session, so it cannot
            // resolve its songs.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            // The query runs outside the lock. If two threads race, the first to store its list
            // wins and the other result is dropped.
            List<Song> songListNew = targetDao._queryFolder_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSongList() {
        songList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
