/*
 * Holds one PLAYLIST row plus a lazily loaded list of its songs. PlaylistDao attaches a DaoSession
 * to each instance it loads or inserts. getSongList then uses that session to ask SongDao for the
 * songs linked through the join table, and caches the result until resetSongList clears it.
 * getShowedPlaylistName swaps in a localized label for the favourites list.
 */
package com.free.music.mp3.player.data.models;

import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.mp3.mp3playerpro.R;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A playlist (greenDAO entity PLAYLIST); its songs are joined through JoinSongWithPlayList.
 * The favourites playlist is the one with favorite set. Negative ids are the built-in lists
 * (-1 history, -2 recently added, -3 most played), made in memory only.
 */
public class Playlist {
    private Long id;
    private String playlistName;
    private long created;
    private long modified;
    private boolean favorite;

    /**
     * Null means not loaded yet; getSongList fills it and resetSongList clears it.
     */
    private List<Song> songList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, long created, long modified, boolean favorite) {
        this.id = id;
        this.playlistName = playlistName;
        this.created = created;
        this.modified = modified;
        this.favorite = favorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * The name shown on screen: the favourites playlist shows the translated "Favorites".
     */
    public String getShowedPlaylistName() {
        // Falls back to the stored name when the app context is not set, so the favourites list
        // then shows its raw stored name.
        if (favorite && BaseApplication.appContext != null) {
            return BaseApplication.appContext.getString(R.string.s_favorites);
        }
        return playlistName;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            // A Playlist built with new, rather than loaded or inserted through PlaylistDao, has
            // no session, so the first access throws instead of returning an empty list.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryPlaylist_SongList(id);
            // The query runs outside the lock, so two threads may both query; the inner null check
            // keeps only the first result, and later calls return that same list.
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
        // After join rows are added or removed, calling this makes the next getSongList query
        // again instead of returning the cached list.
        songList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
