/*
 * Tests the screen that adds a song, an album, a folder or a built-in list to chosen playlists.
 * Each test opens SongToPlaylistActivity with one Intent extra naming the source, taps playlist
 * rows, presses the add button and reads the joins back through the GreenDAO helper. setUp seeds
 * two folders and four songs: Beta and Gamma share album A2, and Delta is the only song in folder
 * F2. The static helpers are also used by PlaylistDetailsFragmentTest; row and layOut force a
 * synchronous layout so rows exist without a real window.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.mp3.mp3playerpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongToPlaylistActivityTest {
    private GreenDAOHelper db;
    private Song alpha, beta;
    private Folder second;

    @Before
    public void setUp() {
        // The singleton database is shared, so every row saved here is visible to the activities
        // the tests open.
        db = DatabaseManager.getInstance().getDaoHelper();
        Folder first = new Folder("F1", "/sdcard/Music/F1", 0);
        // Each folder is saved before its songs so that getId() is set by the time song() copies
        // it into the songs.
        db.saveFolder(first);
        second = new Folder("F2", "/sdcard/Music/F2", 0);
        db.saveFolder(second);
        // alpha and beta are kept for their ids, which saveSongs fills in, and for the history and
        // join set-ups below.
        alpha = song("Alpha", "A1", first, 1000);
        beta = song("Beta", "A2", first, 2000);
        // dateModified runs 1000 to 4000 in title order, and Delta alone lives in folder second.
        db.saveSongs(Arrays.asList(alpha, beta, song("Gamma", "A2", first, 3000), song("Delta", "A3", second, 4000)));
    }

    @Test
    public void addsASongAnAlbumAndAFolderToANewPlaylist() {
        SongToPlaylistActivity activity = open("SONG_ID", alpha.getId());
        assertEquals("Add \"Alpha\" to playlist", ((TextView) activity.findViewById(R.id.tv_song_to_pl_title)).getText().toString());
        // Creates "Road" through the new-playlist dialog, then reads it back by name to get its
        // id.
        activity.findViewById(R.id.btn_song_to_pl_new).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Road");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Playlist road = db.getPlaylistByName("Road");

        // Picking Road and pressing add finishes the activity, so each later source gets a freshly
        // opened activity.
        addTo(activity, "Road");
        assertTrue(activity.isFinishing());
        // Album A2 adds Beta and Gamma, folder F2 adds Delta, and Alpha was added above. Read back
        // by name ascending, the playlist holds exactly those four, in that order.
        addTo(open("ALBUM_NAME", "A2"), "Road");
        addTo(open("FOLDER_ID", second.getId()), "Road");
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), titles(db.getSongListOfPlaylist(road.getId(), SongSort.NAME, true)));
    }

    @Test
    public void builtInListsAddTheirOwnSongs() {
        // Beta is the only song in history, which is what the -3 list should add.
        db.saveSongToHistory(beta);
        Playlist recent = newPlaylist(db, "Recent");
        Playlist played = newPlaylist(db, "Played");

        // Id -2 is shown titled "Recently added", and adding it puts all four saved songs into
        // Recent. Id -3 puts only Beta, the song saved to history, into Played.
        SongToPlaylistActivity activity = open("PLAYLIST_ID", -2L);
        assertEquals("Add \"Recently added\" to playlist", ((TextView) activity.findViewById(R.id.tv_song_to_pl_title)).getText().toString());
        addTo(activity, "Recent");
        addTo(open("PLAYLIST_ID", -3L), "Played");
        assertEquals(4, db.getSongListOfPlaylist(recent.getId(), SongSort.NAME, true).size());
        assertEquals(Collections.singletonList("Beta"), titles(db.getSongListOfPlaylist(played.getId(), SongSort.NAME, true)));
    }

    @Test
    public void refusesToAddAPlaylistToItself() {
        // Road already holds Alpha through a direct join, giving a count to compare against after
        // the refused add.
        Playlist road = newPlaylist(db, "Road");
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setPlaylistId(road.getId());
        join.setSongId(alpha.getId());
        db.saveJoin(join);

        SongToPlaylistActivity activity = open("PLAYLIST_ID", road.getId());
        // Tapping the source playlist's own row shows the refusal toast and leaves the row
        // unselected. Add then asks for at least one playlist, the activity stays open, and Road
        // keeps its single song.
        row(activity.findViewById(R.id.rv_song_to_pl), "Road").performClick();
        assertEquals(activity.getString(R.string.msg_add_playlist_to_self), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_song_to_pl_add).performClick();
        assertEquals(activity.getString(R.string.msg_add_at_least_one_playlist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, db.getSongListOfPlaylist(road.getId(), SongSort.NAME, true).size());
    }

    /**
     * Long and String extras are put with their own types, so the activity must read them with
     * matching getters. A value of any other non-null type fails on the String cast.
     */
    private static SongToPlaylistActivity open(String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongToPlaylistActivity.class);
        if (value instanceof Long) intent.putExtra(key, (Long) value);
        else intent.putExtra(key, (String) value);
        return Robolectric.buildActivity(SongToPlaylistActivity.class, intent).setup().get();
    }

    /**
     * Selects the named playlist row, then presses add; the press finishes the activity, as the
     * first test checks.
     */
    private static void addTo(SongToPlaylistActivity activity, String playlistName) {
        row(activity.findViewById(R.id.rv_song_to_pl), playlistName).performClick();
        activity.findViewById(R.id.btn_song_to_pl_add).performClick();
    }

    /**
     * Builds an unsaved Song with a null id. Its path is the folder path, then the title, then
     * .mp3: Alpha in F1 becomes /sdcard/Music/F1/Alpha.mp3. Its album id is album.hashCode(), so
     * songs with the same album name share it. Its folder id links it to folder.
     */
    static Song song(String title, String album, Folder folder, long dateModified) {
        return new Song(null, 0, title, 1, 2020, 180000, folder.getPath() + "/" + title + ".mp3", dateModified,
                album.hashCode(), album, 1, "Artist", folder.getId(), false);
    }

    public static Playlist newPlaylist(GreenDAOHelper db, String name) {
        // The null id is filled in by savePlayList, and callers then use getId() on the returned
        // object.
        Playlist playlist = new Playlist(null, name, 1, 1, false);
        db.savePlayList(playlist);
        return playlist;
    }

    /**
     * Keeps the order of songs, so any sorting comes from the query that produced the list.
     */
    public static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /** The laid-out row of the list showing the text. */
    public static View row(RecyclerView list, String text) {
        // Only children attached after layout are searched, so a row placed below the 1920 px
        // height is not found. An AssertionError naming the text is thrown instead of returning
        // null.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    public static void layOut(RecyclerView list) {
        // The looper is idled first so pending adapter updates run. Measuring exactly 1080 x 1920
        // and laying out at the origin then makes the RecyclerView create and bind the rows that
        // fit.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first check for a TextView anywhere under view whose text equals text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
