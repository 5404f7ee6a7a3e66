/*
 * Checks GreenDAOHelper against a real SQLite database under Robolectric. setUp initialises the
 * DatabaseManager singleton and takes its helper, and tearDown releases it, so a test that
 * re-initialises must fetch the helper again. The tests seed rows through the song and threeSongs
 * builders. They then check sort orders in both directions, playlist membership and favourites,
 * history and saved positions, and folder exclusion combined with the short-song filter. The last
 * test upgrades a hand-built version 1 file to version 2 and checks that its rows are kept.
 */
package com.free.music.mp3.player.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.data.models.sorts.SongSort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private Context context;
    private GreenDAOHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.getInstance().init(context);
        helper = DatabaseManager.getInstance().getDaoHelper();
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().release();
    }

    /**
     * Builds a Song with track 1 and year 2020, a path of /music/<title>.mp3, and cursor, album
     * and artist ids all equal to cursorId. Only the title, names, duration and modified time
     * vary.
     */
    private static Song song(int cursorId, String title, String album, String artist, long duration, long modified) {
        return new Song(cursorId, title, 1, 2020, duration, "/music/" + title + ".mp3", modified, cursorId, album, cursorId, artist);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /**
     * Every column orders the three songs differently, so each sort key has its own expected
     * order. The same objects are returned after saveSongs because the tests read their ids.
     */
    private List<Song> threeSongs() {
        List<Song> songs = Arrays.asList(
                song(1, "b", "z", "y", 200000, 3),
                song(2, "c", "x", "z", 100000, 1),
                song(3, "a", "y", "x", 300000, 2));
        helper.saveSongs(songs);
        return songs;
    }

    @Test
    public void songsComeBackInEachSortOrderBothWays() {
        threeSongs();
        // The expected orders follow the seeded columns. Album x, y, z gives c, a, b. Artist x, y,
        // z gives a, b, c. Duration 100000, 200000, 300000 gives c, b, a. Modified 1, 2, 3 gives
        // c, a, b.
        String[][] ascending = {
                {"NAME", "a", "b", "c"}, {"ALBUM", "c", "a", "b"}, {"ARTIST", "a", "b", "c"},
                {"DURATION", "c", "b", "a"}, {"DATE_MODIFIED", "c", "a", "b"}};
        for (String[] row : ascending) {
            SongSort sort = SongSort.valueOf(row[0]);
            List<String> expected = Arrays.asList(row[1], row[2], row[3]);
            assertEquals(row[0], expected, titles(helper.getSongList(sort, true)));
            List<String> reversed = new ArrayList<>(expected);
            Collections.reverse(reversed);
            // Descending must be the exact reverse, which holds only because no two songs tie on
            // any key.
            assertEquals(row[0], reversed, titles(helper.getSongList(sort, false)));
        }
        // The no-argument list follows the saved settings.
        AppPreferences.setSongSort(context, SongSort.DURATION);
        AppPreferences.setSongSortAscending(context, false);
        // Duration descending runs 300000, 200000, 100000 ms, which is a, b, c, the reverse of the
        // ascending duration check above.
        assertEquals(Arrays.asList("a", "b", "c"), titles(helper.getSongList()));
    }

    @Test
    public void playlistHoldsItsSongsAndFavouritesStandApart() {
        List<Song> songs = threeSongs();
        Playlist playlist = new Playlist();
        playlist.setPlaylistName("Road");
        playlist.setCreated(1);
        playlist.setModified(1);
        // The playlist is saved before the joins are built, so playlist.getId() has a value to put
        // in them.
        helper.savePlayList(playlist);
        // Only b and c are joined, which leaves a to test the negative membership check.
        for (Song song : songs.subList(0, 2)) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            helper.saveJoin(join);
        }
        assertTrue(helper.isExistSongInPlayList(songs.get(0).getId(), playlist.getId()));
        assertFalse(helper.isExistSongInPlayList(songs.get(2).getId(), playlist.getId()));
        assertEquals(Arrays.asList("b", "c"), titles(helper.getSongListOfPlaylist(playlist.getId(), SongSort.NAME, true)));
        // Looking the playlist up by name returns it with its joined songs attached.
        assertEquals(2, helper.getPlaylistByName("Road").getSongList().size());
        // A rescan stores the same file again under its old id, so the playlist keeps it.
        helper.saveSongs(Collections.singletonList(song(1, "b", "z", "y", 200000, 3)));
        // The count is three rows, not four, so the resave of cursor id 1 added no duplicate, and
        // the playlist still lists 2 songs.
        assertEquals(3, helper.getSongList().size());
        assertEquals(2, helper.getSongListOfPlaylist(playlist.getId(), SongSort.NAME, true).size());

        // No favourites row exists until saveFavoritesPlaylist creates it.
        assertNull(helper.getFavoritesPlaylist());
        helper.saveFavoritesPlaylist();
        Playlist favorites = helper.getFavoritesPlaylist();
        assertTrue(favorites.getFavorite());
        // The last flag decides whether favourites are included: false lists only Road, and true
        // lists Road and favourites.
        assertEquals(1, helper.getPlaylistList(PlaylistSort.NAME, true, false).size());
        assertEquals(2, helper.getPlaylistList(PlaylistSort.NAME, true, true).size());

        // After the delete, both the playlist and its song lookup by the old id come back empty,
        // so none of its joins still match.
        assertTrue(helper.deletePlayList(playlist));
        assertNull(helper.getPlaylist(playlist.getId()));
        assertTrue(helper.getSongListOfPlaylist(playlist.getId(), SongSort.NAME, true).isEmpty());
    }

    @Test
    public void historyAndPlayedPositionsAreStoredAndCleared() {
        List<Song> songs = threeSongs();
        // Plays go c once, then b twice. History still lists each song once, and most played gives
        // b before c.
        helper.saveSongToHistory(songs.get(1));
        helper.saveSongToHistory(songs.get(0));
        helper.saveSongToHistory(songs.get(0));
        assertEquals(Arrays.asList("b", "c"), titles(helper.getSongListInHistory(SongSort.NAME, true)));
        assertEquals(Arrays.asList("b", "c"), titles(helper.getMostPlayedSongList()));

        // A second save for the same song replaces the first, so 7000 is read and not 5000, and a
        // song never saved reads 0.
        helper.savePlayedPosition(songs.get(2), 5000);
        helper.savePlayedPosition(songs.get(2), 7000);
        assertEquals(7000, helper.getPlayedPosition(songs.get(2)));
        assertEquals(0, helper.getPlayedPosition(songs.get(0)));
        // Clearing removes every stored position, so the song that had 7000 reads 0 like one that
        // was never saved.
        helper.clearSongInPlayedPosition();
        assertEquals(0, helper.getPlayedPosition(songs.get(2)));
        // a song leaving the library takes its history with it
        helper.deleteSong(songs.get(0));
        assertEquals(Collections.singletonList("c"), titles(helper.getSongListInHistory(SongSort.NAME, true)));
    }

    @Test
    public void excludedFolderAndShortSongsAreLeftOut() {
        // Only "long" is placed in this folder, and "short" keeps no folder id, so exclusion can
        // hide one song and leave the other.
        Folder folder = new Folder("Hidden", "/music/hidden", 0);
        helper.saveFolder(folder);
        List<Song> songs = Arrays.asList(song(1, "long", "a", "a", 200000, 1), song(2, "short", "a", "a", 10000, 1));
        songs.get(0).setFolderId(folder.getId());
        helper.saveSongs(songs);

        // While the folder is excluded, its 200000 ms song drops out of the main list and out of
        // the folder's own list, which leaves only short.
        helper.excludeFolder(folder, true);
        assertTrue(helper.isExcludeFolder(folder.getId()));
        assertEquals(Collections.singletonList("short"), titles(helper.getSongList(SongSort.NAME, true)));
        assertTrue(helper.getSongListInFolder(folder.getId(), SongSort.NAME, true).isEmpty());
        helper.excludeFolder(folder, false);
        // Both songs carry album a, so once the folder is included again the album list has 2.
        assertEquals(2, helper.getSongListInAlbum("a", SongSort.NAME, true).size());

        // With hiding on and the limit at 30000 ms, the 10000 ms song drops and the 200000 ms song
        // stays. Turning hiding off brings both back whatever limit is stored.
        AppPreferences.setHideSong(context, true);
        AppPreferences.setDurationHideSong(context, 30000);
        assertEquals(Collections.singletonList("long"), titles(helper.getSongListOfArtist("a", SongSort.NAME, true)));
        AppPreferences.setHideSong(context, false);
        assertEquals(2, helper.getSongList(SongSort.NAME, true).size());
    }

    @Test
    public void versionOneDatabaseGainsHistoryAndPlayedPositionKeepingRows() {
        // The singleton is released before the file is deleted and rebuilt, so no open connection
        // keeps the old database.
        DatabaseManager.getInstance().release();
        context.deleteDatabase("local-music-db");
        // The tables are created by hand in the version 1 layout: SONG, PLAYLIST, FOLDER and the
        // join table, with no HISTORY or PLAYED_POSITION.
        SQLiteDatabase db = context.openOrCreateDatabase("local-music-db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE \"SONG\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CURSOR_ID\" INTEGER NOT NULL ,"
                + "\"TITLE\" TEXT,\"TRACK\" INTEGER NOT NULL ,\"YEAR\" INTEGER NOT NULL ,\"DURATION\" INTEGER NOT NULL ,"
                + "\"DATA\" TEXT,\"DATE_MODIFIED\" INTEGER NOT NULL ,\"ALBUM_ID\" INTEGER NOT NULL ,\"ALBUM_NAME\" TEXT,"
                + "\"ARTIST_ID\" INTEGER NOT NULL ,\"ARTIST_NAME\" TEXT,\"FOLDER_ID\" INTEGER,\"EXCLUDE\" INTEGER NOT NULL )");
        db.execSQL("CREATE TABLE \"PLAYLIST\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PLAYLIST_NAME\" TEXT,"
                + "\"CREATED\" INTEGER NOT NULL ,\"MODIFIED\" INTEGER NOT NULL ,\"FAVORITE\" INTEGER NOT NULL )");
        db.execSQL("CREATE TABLE \"FOLDER\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"PATH\" TEXT,"
                + "\"LAST_MODIFIED\" INTEGER NOT NULL ,\"EXCLUDE\" INTEGER NOT NULL )");
        db.execSQL("CREATE TABLE \"JOIN_SONG_WITH_PLAY_LIST\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"SONG_ID\" INTEGER,\"PLAYLIST_ID\" INTEGER)");
        // The values follow column order: _id 7, cursor id 70, title Old, duration 180000, path
        // /music/old.mp3, no folder, not excluded. The join row links song 7 to playlist 1.
        db.execSQL("INSERT INTO SONG VALUES (7, 70, 'Old', 1, 2001, 180000, '/music/old.mp3', 5, 3, 'Al', 4, 'Ar', NULL, 0)");
        db.execSQL("INSERT INTO PLAYLIST VALUES (1, 'Mine', 1, 1, 0)");
        db.execSQL("INSERT INTO JOIN_SONG_WITH_PLAY_LIST VALUES (1, 7, 1)");
        // Stamping version 1 on the file is what makes the next init upgrade it to version 2.
        db.setVersion(1);
        db.close();

        DatabaseManager.getInstance().init(context);
        helper = DatabaseManager.getInstance().getDaoHelper();
        // getSong(7) looks up by row _id, so finding it shows the upgrade kept both the row and
        // its id.
        Song old = helper.getSong(7);
        assertNotNull(old);
        assertEquals(Collections.singletonList("Old"), titles(helper.getSongListOfPlaylist(1, SongSort.NAME, true)));
        // These writes need the HISTORY and PLAYED_POSITION tables, which only the upgrade
        // creates.
        helper.saveSongToHistory(old);
        helper.savePlayedPosition(old, 1234);
        assertEquals(1, helper.getSongListInHistory(SongSort.NAME, true).size());
        assertEquals(1234, helper.getPlayedPosition(old));

        // A separate raw connection reads the version and the table list straight from the file,
        // independent of the helper.
        SQLiteDatabase check = context.openOrCreateDatabase("local-music-db", Context.MODE_PRIVATE, null);
        assertEquals(2, check.getVersion());
        Cursor cursor = check.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?, ?)",
                new String[]{"HISTORY", "PLAYED_POSITION"});
        assertEquals(2, cursor.getCount());
        cursor.close();
        check.close();
    }
}
