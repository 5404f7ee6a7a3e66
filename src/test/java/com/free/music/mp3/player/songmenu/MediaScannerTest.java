/*
 * Checks MediaScanner end to end on real MP3 files written under Music/ in external storage: what
 * the listener receives, what lands in the library DAO, and how later scans change it. setUp
 * writes six files across Rock, Pop and a Private folder, adds Private to the blacklist, and sets
 * the preference that hides songs shorter than 3000 ms. scan() starts a scan and pumps the main
 * looper until onScanComplete has stored its list, so a test can scan again and wait for the new
 * result.
 */
package com.free.music.mp3.player.songmenu;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.host.HostStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    private Context context;
    private GreenDAOHelper daoHelper;
    private File rock;
    private File pop;
    private File hidden;
    /**
     * Collects listener callbacks across every scan in a test, so its contents are only checked
     * after a single scan.
     */
    private final List<String> events = new ArrayList<>();
    private List<Song> reported;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        pop = new File(music, "Pop");
        hidden = new File(music, "Private");
        Mp3Files.write(new File(rock, "one.mp3"), "One", "Alpha", "First", 10);
        Mp3Files.write(new File(rock, "two.mp3"), "Two", "Alpha", "First", 12);
        Mp3Files.write(new File(pop, "three.mp3"), "Three", "Beta", "Second", 9);
        Mp3Files.write(new File(pop, "four.mp3"), "Four", "Beta", "Third", 11);
        // At 2 s, "Short" falls under the 3000 ms threshold set below and should be hidden.
        Mp3Files.write(new File(pop, "short.mp3"), "Short", "Gamma", "Tiny", 2);
        Mp3Files.write(new File(hidden, "secret.mp3"), "Secret", "Delta", "Kept", 8);
        // Blacklisting happens before any scan, so "Secret" is marked excluded on its first scan.
        FolderBlacklist.addExcludedFolder(context, hidden.getPath());
        AppPreferences.setHideSong(context, true);
        AppPreferences.setDurationHideSong(context, 3000);
    }

    private void scan() throws InterruptedException {
        // Reset so that, on a rescan, the wait loop below waits for this scan's callback and not
        // the previous one.
        reported = null;
        new MediaScanner(context, new MediaScanner.ScanListener() {
            @Override
            public void onScanStarted() {
                events.add("started");
            }

            @Override
            public void onPathScanned(String path) {
            }

            @Override
            public void onScanComplete(List<Song> localSongs) {
                events.add("complete");
                reported = localSongs;
            }
        }).startScan();
        // Waits up to 1000 rounds of 10 ms; each round runs main-looper work so that callbacks
        // posted to the main thread are delivered.
        for (int i = 0; i < 1000 && reported == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("scan did not complete", reported);
    }

    /**
     * Later songs with the same title would overwrite earlier ones; the titles here are all
     * unique.
     */
    private Map<String, Song> byTitle(List<Song> songs) {
        Map<String, Song> map = new HashMap<>();
        for (Song song : songs) {
            map.put(song.title, song);
        }
        return map;
    }

    @Test
    public void scanFillsLibraryAndReportsToListener() throws Exception {
        scan();
        // Exactly one start and one completion, in that order.
        assertEquals("[started, complete]", events.toString());
        // The listener receives all six files, including the excluded and the too-short one; only
        // the library's visible list drops them.
        assertEquals(6, reported.size());

        // getAllSongList includes excluded and hidden songs, while getSongList below returns only
        // the visible four.
        Map<String, Song> all = byTitle(daoHelper.getAllSongList());
        assertEquals(6, all.size());
        Song one = all.get("One");
        assertEquals("Alpha", one.artistName);
        assertEquals("First", one.albumName);
        assertEquals(10000, one.duration);
        assertEquals(new File(rock, "one.mp3").getPath(), one.data);
        assertEquals(rock.getPath(), daoHelper.getFolder(one.getFolderId()).getPath());
        // Song "Three" was written as 9 s and is stored as 9000 ms, filed under the Pop folder.
        assertEquals(9000, all.get("Three").duration);
        assertEquals(pop.getPath(), daoHelper.getFolder(all.get("Three").getFolderId()).getPath());
        assertTrue(all.get("Secret").exclude);

        // the hidden folder's song and the song under the threshold stay out of the library
        assertEquals(byTitle(daoHelper.getSongList()).keySet().toString(), 4, daoHelper.getSongList().size());
        assertFalse(byTitle(daoHelper.getSongList()).containsKey("Secret"));
        assertFalse(byTitle(daoHelper.getSongList()).containsKey("Short"));
    }

    @Test
    public void rescanDropsDeletedFile() throws Exception {
        scan();
        Long keptId = byTitle(daoHelper.getAllSongList()).get("One").getId();
        assertTrue(new File(rock, "two.mp3").delete());
        scan();
        Map<String, Song> all = byTitle(daoHelper.getAllSongList());
        // After "two.mp3" is deleted, the second scan leaves five songs both in the DAO and in
        // what the listener receives.
        assertEquals(5, all.size());
        assertFalse(all.containsKey("Two"));
        assertEquals(5, reported.size());
        // a song still on disk keeps its library id across scans
        assertEquals(keptId, all.get("One").getId());
    }

    @Test
    public void artistsAndAlbumsCountTracksAndAlbums() throws Exception {
        scan();
        List<Song> songs = daoHelper.getSongList();
        Map<String, Artist> artists = new HashMap<>();
        // Built from the visible songs only, so Gamma ("Short") and Delta ("Secret") produce no
        // artist.
        for (Artist artist : MediaListBuilder.loadArtists(songs).blockingFirst()) {
            artists.put(artist.getArtistName(), artist);
        }
        // Alpha has two tracks on one album; Beta has two tracks across two albums, Second and
        // Third.
        assertEquals(2, artists.size());
        assertEquals(2, artists.get("Alpha").getNoOfTracks());
        assertEquals(1, artists.get("Alpha").getNoOfAlbums());
        assertEquals(2, artists.get("Beta").getNoOfTracks());
        assertEquals(2, artists.get("Beta").getNoOfAlbums());

        Map<String, Integer> albums = new HashMap<>();
        for (Album album : MediaListBuilder.loadAlbums(songs).blockingFirst()) {
            albums.put(album.getAlbumName(), album.getNoOfTracks());
        }
        // A TreeMap sorts the album names, so the string comparison does not depend on HashMap
        // order.
        assertEquals("{First=2, Second=1, Third=1}", new java.util.TreeMap<>(albums).toString());
    }
}
