/*
 * Wraps the session's six DAOs so that every library query goes through one object. Song queries
 * start from shownSongs(), which filters rows by two settings, and sorted() then orders them by a
 * column picked from a SongSort. Deletes first remove the playlist, history and played-position
 * rows that refer to a song, then the song row. The removed songs are then passed to songsDeleted,
 * which updates the player queue and posts SONG_DELETED. Settings are read from context on every
 * call, so a changed setting applies to the next query.
 */
package com.free.music.mp3.player.data.local.dao;

import android.content.Context;
import android.provider.MediaStore;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.DaoSession;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.FolderDao;
import com.free.music.mp3.player.data.models.History;
import com.free.music.mp3.player.data.models.HistoryDao;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.JoinSongWithPlayListDao;
import com.free.music.mp3.player.data.models.PlayedPosition;
import com.free.music.mp3.player.data.models.PlayedPositionDao;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.PlaylistDao;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.SongDao;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.songmenu.FolderBlacklist;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every query on the library database. Song lists leave out excluded songs and, while the
 * "hide short songs" setting is on, songs shorter than its duration. Each change that the lists
 * show posts the MediaEvent that they reload on.
 */
public class GreenDAOHelper {
    /**
     * Used to read AppPreferences on each query, to reach the ContentResolver and to read the
     * folder blacklist.
     */
    private Context context;
    private DaoSession daoSession;
    private SongDao songDao;
    private PlaylistDao playlistDao;
    private FolderDao folderDao;
    private JoinSongWithPlayListDao joinDao;
    private HistoryDao historyDao;
    private PlayedPositionDao playedPositionDao;

    /**
     * Caches the six DAOs of the given session, so every method works through that same session.
     */
    public GreenDAOHelper(Context context, DaoSession daoSession) {
        this.context = context;
        this.daoSession = daoSession;
        this.songDao = daoSession.getSongDao();
        this.playlistDao = daoSession.getPlaylistDao();
        this.folderDao = daoSession.getFolderDao();
        this.joinDao = daoSession.getJoinSongWithPlayListDao();
        this.historyDao = daoSession.getHistoryDao();
        this.playedPositionDao = daoSession.getPlayedPositionDao();
    }

    // ---------------------------------------------------------------- songs

    /**
     * Songs shown in the library: not excluded and, while the setting is on, not too short.
     */
    private QueryBuilder<Song> shownSongs() {
        // A fresh builder is built on each call because where() adds its condition to the builder
        // it is called on. Callers add their own conditions to the returned builder.
        QueryBuilder<Song> builder = songDao.queryBuilder().where(SongDao.Properties.Exclude.eq(false));
        if (AppPreferences.getHideSong(context)) {
            // Keeps songs whose Duration is at least the stored value. With a stored value of
            // 30000, a song of 29000 is hidden and one of 30000 is shown.
            builder.where(SongDao.Properties.Duration.ge(AppPreferences.getDurationHideSong(context)));
        }
        return builder;
    }

    /**
     * DURATION and HIDE_DURATION both order by Duration. Any other value, null included, falls
     * through to Title, because every test is an == comparison.
     */
    private static Property songSortProperty(SongSort sort) {
        if (sort == SongSort.ALBUM) {
            return SongDao.Properties.AlbumName;
        } else if (sort == SongSort.ARTIST) {
            return SongDao.Properties.ArtistName;
        } else if (sort == SongSort.DURATION || sort == SongSort.HIDE_DURATION) {
            return SongDao.Properties.Duration;
        } else if (sort == SongSort.DATE_MODIFIED) {
            return SongDao.Properties.DateModified;
        }
        return SongDao.Properties.Title;
    }

    /**
     * Adds a single order clause, ascending or descending, on the column picked by
     * songSortProperty, then runs the query.
     */
    private static List<Song> sorted(QueryBuilder<Song> builder, SongSort sort, boolean isAscending) {
        Property property = songSortProperty(sort);
        if (isAscending) {
            builder.orderAsc(property);
        } else {
            builder.orderDesc(property);
        }
        return builder.list();
    }

    /**
     * All shown songs in the order saved in the settings.
     */
    public List<Song> getSongList() {
        // Sort and direction are read from the settings on each call, so a change to them applies
        // to the next list.
        return getSongList(AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
    }

    public List<Song> getSongList(SongSort sort, boolean isAscending) {
        return sorted(shownSongs(), sort, isAscending);
    }

    /**
     * Every stored song, excluded ones too, by title (for choosing the songs to exclude).
     */
    public List<Song> getAllSongList() {
        // Skips shownSongs(), so neither the Exclude flag nor the short-song setting filters this
        // list.
        return songDao.queryBuilder().orderAsc(SongDao.Properties.Title).list();
    }

    public Song getSong(long id) {
        return songDao.load(id);
    }

    public Song getSongByPath(String path) {
        // limit(1) makes unique() return at most one row even if a path was stored twice; it
        // returns null when no song has the path.
        return songDao.queryBuilder().where(SongDao.Properties.Data.eq(path)).limit(1).unique();
    }

    public List<Song> getSongListInAlbum(String albumName, SongSort sort, boolean isAscending) {
        return sorted(shownSongs().where(SongDao.Properties.AlbumName.eq(albumName)), sort, isAscending);
    }

    public List<Song> getSongListOfArtist(String artistName, SongSort sort, boolean isAscending) {
        return sorted(shownSongs().where(SongDao.Properties.ArtistName.eq(artistName)), sort, isAscending);
    }

    public List<Song> getSongListInFolder(long folderId, SongSort sort, boolean isAscending) {
        return sorted(shownSongs().where(SongDao.Properties.FolderId.eq(folderId)), sort, isAscending);
    }

    public List<Song> getSongListOfPlaylist(long playlistId, SongSort sort, boolean isAscending) {
        QueryBuilder<Song> builder = shownSongs();
        // Joins the song table to the join rows on SongId and keeps only rows of this playlist;
        // the shownSongs filters still apply.
        builder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
        return sorted(builder, sort, isAscending);
    }

    /**
     * Songs played at least once.
     */
    public List<Song> getSongListInHistory(SongSort sort, boolean isAscending) {
        QueryBuilder<Song> builder = shownSongs();
        // The inner join with History keeps only songs that have a history row; history columns
        // play no part in the ordering.
        builder.join(History.class, HistoryDao.Properties.SongId);
        return sorted(builder, sort, isAscending);
    }

    /**
     * Played songs, the most played first (ties: the latest played first).
     */
    public List<Song> getMostPlayedSongList() {
        List<Song> songs = new ArrayList<>();
        // Sorted by PlayCount, then TimePlayed, both descending. Two rows with count 5, played at
        // times 10 and 20, give the time-20 song first.
        List<History> histories = historyDao.queryBuilder()
                .orderDesc(HistoryDao.Properties.PlayCount, HistoryDao.Properties.TimePlayed).list();
        for (History history : histories) {
            // One query per history row, each on a new builder because where() adds to its
            // builder. A song that is filtered out or no longer stored gives null and is skipped.
            Song song = shownSongs().where(SongDao.Properties.Id.eq(history.getSongId())).unique();
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Stores the scanned songs. A song already stored under the same path keeps its id, so its
     * playlists, history and played position stay, and stays excluded if it was.
     */
    public void saveSongs(List<Song> songs) {
        if (songs == null || songs.isEmpty()) return;
        for (Song song : songs) {
            // Matching by path lets a rescanned file take the stored id, so insertOrReplace
            // overwrites that row instead of adding a second one.
            Song stored = getSongByPath(song.data);
            if (stored != null) {
                song.setId(stored.getId());
                // An OR keeps a stored exclusion: stored true with scanned false stays true, so a
                // rescan never shows an excluded song again.
                song.setExclude(song.exclude || stored.exclude);
            }
        }
        // Writes the whole list in one transaction; songs still holding a null id get new rows.
        songDao.insertOrReplaceInTx(songs);
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
    }

    public void updateSong(Song song) {
        // Unlike updateSongs, no event is posted here, so the lists do not reload.
        songDao.update(song);
    }

    public void updateSongs(List<Song> songs) {
        if (songs == null || songs.isEmpty()) return;
        songDao.updateInTx(songs);
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
    }

    /**
     * Removes the song and everything that points at it (playlist rows, history, position).
     */
    public void deleteSong(Song song) {
        // A song that was never stored (null id) has no rows to remove.
        if (song == null || song.getId() == null) return;
        // Referring rows go first, so no playlist, history or position row is left holding a song
        // id that no longer exists.
        deleteSongRows(song.getId());
        songDao.delete(song);
    }

    private void deleteSongRows(Long songId) {
        // Each of the three tables is queried by SongId and its matching rows are deleted in one
        // transaction per table.
        joinDao.deleteInTx(joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId)).list());
        historyDao.deleteInTx(historyDao.queryBuilder().where(HistoryDao.Properties.SongId.eq(songId)).list());
        playedPositionDao.deleteInTx(playedPositionDao.queryBuilder().where(PlayedPositionDao.Properties.SongId.eq(songId)).list());
    }

    /**
     * Marks the songs excluded (true) or shown again (false).
     */
    public void excludeSongs(List<Song> songs, boolean exclude) {
        if (songs == null || songs.isEmpty()) return;
        for (Song song : songs) {
            song.setExclude(exclude);
        }
        // No event is posted here; excludeFolder posts SONG_LIST_CHANGED after calling this.
        songDao.updateInTx(songs);
    }

    /**
     * Removes the stored songs whose file is gone.
     */
    public void scanAndDeleteSongsDoestNotExist() {
        List<Song> deleted = new ArrayList<>();
        // loadAll includes excluded songs, and each missing file costs its own set of deletes
        // through deleteSong.
        for (Song song : songDao.loadAll()) {
            // A row with a null path counts as missing and is removed as well.
            if (song.data == null || !new File(song.data).exists()) {
                deleteSong(song);
                deleted.add(song);
            }
        }
        // Called once with the whole list, so the queue update and the event happen once; an empty
        // list does nothing.
        songsDeleted(deleted);
    }

    /**
     * Takes the deleted songs out of the playing queue and has the lists reload.
     */
    private void songsDeleted(List<Song> songs) {
        if (songs.isEmpty()) return;
        MusicPlayer2.removeFromQueue(songs);
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_DELETED));
    }

    /**
     * Deletes the songs' files, their MediaStore rows and their stored rows. Returns false if a
     * file could not be deleted (that song stays).
     */
    private boolean deleteSongFiles(List<Song> songs) {
        boolean ok = true;
        List<Song> deleted = new ArrayList<>();
        for (Song song : songs) {
            // Requires song.data to be non-null, because the File constructor throws
            // NullPointerException on a null path.
            File file = new File(song.data);
            // A file that is already gone still has its rows removed. Only a failed delete of an
            // existing file keeps the song and makes the result false.
            if (file.exists() && !file.delete()) {
                ok = false;
                continue;
            }
            try {
                // Removes the MediaStore row whose _ID equals song.cursorId. A failure is only
                // logged, so the stored rows are deleted anyway.
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.cursorId)});
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            deleteSong(song);
            deleted.add(song);
        }
        songsDeleted(deleted);
        return ok;
    }

    public boolean deleteAlbum(String albumName) {
        // Queries songDao directly, so the album's excluded and short songs are deleted too;
        // deleteArtist does the same by artist name.
        return deleteSongFiles(songDao.queryBuilder().where(SongDao.Properties.AlbumName.eq(albumName)).list());
    }

    public boolean deleteArtist(String artistName) {
        return deleteSongFiles(songDao.queryBuilder().where(SongDao.Properties.ArtistName.eq(artistName)).list());
    }

    // ---------------------------------------------------------------- playlists

    /**
     * The user's playlists in the given order; the favourites playlist only when includeFavorites.
     */
    public List<Playlist> getPlaylistList(PlaylistSort sort, boolean isAscending, boolean includeFavorites) {
        QueryBuilder<Playlist> builder = playlistDao.queryBuilder();
        if (!includeFavorites) {
            builder.where(PlaylistDao.Properties.Favorite.eq(false));
        }
        // Name is the default. Only DATE_ADDED (Created) and DATE_MODIFIED (Modified) change it,
        // so any other value, null included, orders by name.
        Property property = PlaylistDao.Properties.PlaylistName;
        if (sort == PlaylistSort.DATE_ADDED) {
            property = PlaylistDao.Properties.Created;
        } else if (sort == PlaylistSort.DATE_MODIFIED) {
            property = PlaylistDao.Properties.Modified;
        }
        if (isAscending) {
            builder.orderAsc(property);
        } else {
            builder.orderDesc(property);
        }
        return builder.list();
    }

    public Playlist getPlaylist(long id) {
        return playlistDao.load(id);
    }

    public Playlist getPlaylistByName(String name) {
        // The name must match exactly. When names repeat, limit(1) returns one of them; when none
        // matches, it returns null.
        return playlistDao.queryBuilder().where(PlaylistDao.Properties.PlaylistName.eq(name)).limit(1).unique();
    }

    public Playlist getFavoritesPlaylist() {
        // Reads one row flagged Favorite, or null when there is none.
        return playlistDao.queryBuilder().where(PlaylistDao.Properties.Favorite.eq(true)).limit(1).unique();
    }

    public void saveFavoritesPlaylist() {
        long now = System.currentTimeMillis();
        // A null id lets insert assign one, and both time arguments get the same current time.
        playlistDao.insert(new Playlist(null, "Favorites", now, now, true));
    }

    public void savePlayList(Playlist playlist) {
        // greenDAO's save() inserts when the playlist has no key yet and updates it otherwise; no
        // event is posted.
        playlistDao.save(playlist);
    }

    public boolean updatePlayList(Playlist playlist) {
        try {
            // The modified time is stamped before writing, so ordering by DATE_MODIFIED moves this
            // playlist; a failed update is logged and returns false.
            playlist.setModified(System.currentTimeMillis());
            playlistDao.update(playlist);
            EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /**
     * Deletes the playlist and its song rows (the songs stay).
     */
    public boolean deletePlayList(Playlist playlist) {
        try {
            // Join rows go first and the playlist row second, so no join row is left pointing at a
            // removed playlist.
            joinDao.deleteInTx(joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlist.getId())).list());
            playlistDao.deleteByKey(playlist.getId());
            EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public boolean isExistSongInPlayList(Long songId, Long playlistId) {
        // Uses count() > 0, so one or several matching join rows both give true.
        return joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).count() > 0;
    }

    public void saveJoin(JoinSongWithPlayList join) {
        // Plain insert with no duplicate check; isExistSongInPlayList is the check available for
        // that.
        joinDao.insert(join);
    }

    public void saveJoins(List<JoinSongWithPlayList> joins) {
        if (joins == null || joins.isEmpty()) return;
        joinDao.insertInTx(joins);
    }

    public void removeSongFromPlaylist(Long songId, Long playlistId) {
        // Deletes every row for the song and playlist pair, so a song added more than once is
        // removed completely.
        joinDao.deleteInTx(joinDao.queryBuilder().where(JoinSongWithPlayListDao.Properties.SongId.eq(songId),
                JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId)).list());
    }

    // ---------------------------------------------------------------- folders

    /**
     * Every folder by name, hidden ones too (their menu offers to show them again).
     */
    public List<Folder> getFolderList() {
        return folderDao.queryBuilder().orderAsc(FolderDao.Properties.Name).list();
    }

    public Folder getFolder(long id) {
        return folderDao.load(id);
    }

    /**
     * Inserts the folder and sets its id; a folder on the blacklist is stored as excluded.
     */
    public void saveFolder(Folder folder) {
        // The blacklist decides exclusion by path and overrides whatever exclude value the folder
        // object carried.
        folder.setExclude(FolderBlacklist.getExcludedFolders(context).contains(folder.getPath()));
        // Insert writes the new row id back into the folder through updateKeyAfterInsert, so
        // getId() is usable right after.
        folderDao.insert(folder);
    }

    public void updateFolder(Folder folder) {
        folderDao.update(folder);
    }

    /**
     * Deletes the folder and its songs' rows.
     */
    public void deleteFolder(Folder folder) {
        // Queries songDao directly, so excluded songs in the folder are removed as well, together
        // with each song's referring rows.
        List<Song> songs = songDao.queryBuilder().where(SongDao.Properties.FolderId.eq(folder.getId())).list();
        for (Song song : songs) {
            deleteSong(song);
        }
        folderDao.delete(folder);
        // Runs after the folder row is gone; the list still holds the removed songs for the queue
        // update.
        songsDeleted(songs);
    }

    public void deleteAllFolders() {
        // Removes folder rows only; songs keep their folderId values.
        folderDao.deleteAll();
    }

    /**
     * Hides (true) or shows again (false) the folder and its songs.
     */
    public void excludeFolder(Folder folder, boolean exclude) {
        folder.setExclude(exclude);
        // A folder that was never inserted (null id) gets its flag set in memory but is not
        // written.
        if (folder.getId() != null) {
            folderDao.update(folder);
        }
        // Every song of the folder is flagged, so shownSongs hides or shows all of them together.
        excludeSongs(songDao.queryBuilder().where(SongDao.Properties.FolderId.eq(folder.getId())).list(), exclude);
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
    }

    public boolean isExcludeFolder(long folderId) {
        Folder folder = folderDao.load(folderId);
        // An id with no folder row counts as not excluded.
        return folder != null && folder.getExclude();
    }

    // ---------------------------------------------------------------- history, played positions

    /**
     * Counts one more play of the song and records when.
     */
    public void saveSongToHistory(Song song) {
        if (song == null || song.getId() == null) return;
        History history = historyDao.queryBuilder().where(HistoryDao.Properties.SongId.eq(song.getId())).limit(1).unique();
        // The first play inserts a row with count 1; later plays raise the count and the time, so
        // a count of 3 becomes 4.
        if (history == null) {
            historyDao.insert(new History(null, song.getId(), System.currentTimeMillis(), 1));
        } else {
            history.setTimePlayed(System.currentTimeMillis());
            history.setPlayCount(history.getPlayCount() + 1);
            historyDao.update(history);
        }
    }

    public void savePlayedPosition(Song song, long position) {
        if (song == null || song.getId() == null) return;
        PlayedPosition played = playedPositionDao.queryBuilder().where(PlayedPositionDao.Properties.SongId.eq(song.getId())).limit(1).unique();
        // One position row per song: it is created on the first save and overwritten after that.
        if (played == null) {
            playedPositionDao.insert(new PlayedPosition(null, song.getId(), position));
        } else {
            played.setPosition(position);
            playedPositionDao.update(played);
        }
    }

    /**
     * The position stored for the song, 0 when none.
     */
    public long getPlayedPosition(Song song) {
        if (song == null || song.getId() == null) return 0;
        PlayedPosition played = playedPositionDao.queryBuilder().where(PlayedPositionDao.Properties.SongId.eq(song.getId())).limit(1).unique();
        return played == null ? 0 : played.getPosition();
    }

    public void clearSongInPlayedPosition() {
        // Clears the stored positions of every song, not of a single one.
        playedPositionDao.deleteAll();
    }
}
