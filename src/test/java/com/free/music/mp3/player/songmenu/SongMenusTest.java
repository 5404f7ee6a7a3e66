/*
 * Drives the song popup menu and the library-item menu from a bare BaseActivity, on three MP3
 * files scanned into the library, and checks their effect on the play queue, playlists, files on
 * disk, tags, preferences and started intents. setUp scans the files, starts a MusicService,
 * routes bindService to it and binds MusicPlayer2 to the host activity. songMenu and itemMenu open
 * a menu on a shared anchor view, tap one row by id and run the main looper. waitFor polls in real
 * time for work that finishes off the main thread.
 */
package com.free.music.mp3.player.songmenu;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.editor.RingtoneEditActivity;
import com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song menu (SongPopupMenu) and the library-item menu (SongMenu -> LibraryItemActions) as a
 * list screen opens them, on real MP3 files scanned into the library.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenusTest {
    /**
     * Gives the menus a real BaseActivity with a fragment manager to work from.
     */
    public static class Host extends BaseActivity {
    }

    private Application app;
    private GreenDAOHelper dao;
    private MusicService service;
    private Host activity;
    private View anchor;
    private File rock;
    private File pop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        rock = new File(music, "Rock");
        pop = new File(music, "Pop");
        Mp3Files.write(new File(rock, "one.mp3"), "One", "Alpha", "First", 10);
        Mp3Files.write(new File(rock, "two.mp3"), "Two", "Alpha", "First", 12);
        Mp3Files.write(new File(pop, "three.mp3"), "Three", "Beta", "Second", 9);
        dao = DatabaseManager.getInstance().getDaoHelper();
        // A one-element array, so the anonymous listener can set the flag that waitFor reads.
        boolean[] done = {false};
        new MediaScanner(app, new MediaScanner.ScanListener() {
            public void onScanStarted() {
            }

            public void onPathScanned(String path) {
            }

            public void onScanComplete(List<Song> localSongs) {
                done[0] = true;
            }
        }).startScan();
        waitFor(() -> done[0]);
        // setupService creates the service; the next line makes any bindService call connect to
        // this instance.
        service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        // A plain View as the only content becomes the anchor for every popup in these tests.
        activity = Robolectric.buildActivity(Host.class).setup().get();
        anchor = new View(activity);
        activity.setContentView(anchor);
        // MusicPlayer2 keeps the service of an earlier test until this binding connects
        MusicPlayer2.bindToService(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds of 10 ms, running main-looper work each round; if the condition is still
     * false it fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Searches all songs, hidden ones included, and fails with the title if none matches.
     */
    private Song song(String title) {
        for (Song song : dao.getAllSongList()) {
            if (song.title.equals(title)) {
                return song;
            }
        }
        throw new AssertionError(title);
    }

    private List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    /** Opens the song menu of a row (tag: 0 library, > 0 the playlist shown) and taps one row. */
    private void songMenu(Song song, long tag, int row) {
        // The menu gets the library sorted by name, One, Three, Two, and the song's position in
        // that list.
        ArrayList<Song> songs = new ArrayList<>(dao.getSongList(SongSort.NAME, true));
        // The anchor's tag tells the menu which list it is in: 0 means the library, a positive
        // value is the id of the playlist being shown.
        anchor.setTag(tag);
        new SongPopupMenu(activity, activity.getSupportFragmentManager()).showSongMenu(anchor, song, titles(songs).indexOf(song.title), songs);
        // Taps the row in the most recent popup window; the idle then runs whatever the tap
        // posted.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void itemMenu(Object item, int row) {
        new SongMenu(activity).show(anchor, item);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills in and confirms the latest input dialog, then returns it so a caller can check whether
     * it stayed open.
     */
    private MaterialDialog typeInDialog(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Titles of the favourites playlist, sorted by name.
     */
    private List<String> favourites() {
        return titles(dao.getSongListOfPlaylist(dao.getFavoritesPlaylist().getId(), SongSort.NAME, true));
    }

    /**
     * Reads the tag back from the file on disk, not from the library.
     */
    private static String tag(File file, FieldKey key) throws Exception {
        return AudioFileIO.read(file).getTag().getFirst(key);
    }

    @Test
    public void songMenuChangesQueueAndPlaylists() throws Exception {
        // Playing "One" from the library queues all three songs in name order, One, Three, Two,
        // starting at "One".
        songMenu(song("One"), 0, R.id.pw_song_play);
        waitFor(() -> service.getPlayingQueue().size() == 3);
        assertEquals("One", MusicPlayer2.getCurrentSong().title);

        songMenu(song("Two"), 0, R.id.pw_song_play_next);
        songMenu(song("Three"), 0, R.id.pw_add_song_to_queue);
        // "Two" was inserted right after the playing song and "Three" was appended: [One, Three,
        // Two] became [One, Two, Three, Two] and then [One, Two, Three, Two, Three].
        assertEquals("[One, Two, Three, Two, Three]", titles(service.getPlayingQueue()).toString());
        // the playing song can't be queued to play next
        songMenu(song("One"), 0, R.id.pw_song_play_next);
        assertEquals(5, service.getPlayingQueue().size());
        assertEquals(app.getString(R.string.msg_cannot_playnext_playing_song), ShadowToast.getTextOfLatestToast());

        // From the library, the favourite row adds "Three" to favourites.
        songMenu(song("Three"), 0, R.id.pw_song_add_favorite);
        assertEquals("[Three]", favourites().toString());
        // inside a playlist the row removes the song from it
        songMenu(song("Three"), dao.getFavoritesPlaylist().getId(), R.id.pw_song_add_playlist);
        assertEquals("[]", favourites().toString());

        // With tag 0 the playlist row opens SongToPlaylistActivity for the song, passing its id as
        // SONG_ID.
        songMenu(song("One"), 0, R.id.pw_song_add_playlist);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongToPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals((long) song("One").getId(), intent.getLongExtra("SONG_ID", -1));
    }

    @Test
    public void songRenameAndTagEditChangeFileAndLibrary() throws Exception {
        Long id = song("One").getId();
        songMenu(song("One"), 0, R.id.pw_song_rename);
        // A name of only whitespace is refused with a toast and leaves the file untouched.
        typeInDialog(" ");
        assertEquals(app.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(rock, "one.mp3").exists());
        songMenu(song("One"), 0, R.id.pw_song_rename);
        // The new name keeps the song's folder and the .mp3 extension, and the library row keeps
        // its id while its path follows the file.
        typeInDialog("Opening");
        File renamed = new File(rock, "Opening.mp3");
        assertTrue(renamed.exists());
        assertFalse(new File(rock, "one.mp3").exists());
        assertEquals(renamed.getPath(), dao.getSong(id).data);

        // The song is looked up by id again because its path changed with the rename.
        songMenu(dao.getSong(id), 0, R.id.pw_edit_tag);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("One", ((EditText) dialog.getCustomView().findViewById(R.id.et_tag_title)).getText().toString());
        ((EditText) dialog.getCustomView().findViewById(R.id.et_tag_title)).setText("Anthem");
        ((EditText) dialog.getCustomView().findViewById(R.id.et_tag_artist)).setText("Gamma");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The tag edit finishes off the main thread, so this waits until the library shows the new
        // title.
        waitFor(() -> "Anthem".equals(dao.getSong(id).title));
        assertEquals("Gamma", dao.getSong(id).artistName);
        assertEquals("Anthem", tag(renamed, FieldKey.TITLE));
        assertEquals("Gamma", tag(renamed, FieldKey.ARTIST));
        // The album field was not edited and must keep "First".
        assertEquals("First", tag(renamed, FieldKey.ALBUM));
    }

    @Test
    public void libraryItemMenuPlaysQueuesAndHidesFolder() throws Exception {
        List<Song> library = dao.getSongList();
        Artist alpha = null;
        for (Artist artist : MediaListBuilder.loadArtists(library).blockingFirst()) {
            alpha = "Alpha".equals(artist.getArtistName()) ? artist : alpha;
        }
        // Playing the Alpha artist item queues its two songs.
        itemMenu(alpha, R.id.pw_play);
        waitFor(() -> service.getPlayingQueue().size() == 2);
        Album second = null;
        for (Album album : MediaListBuilder.loadAlbums(library).blockingFirst()) {
            second = "Second".equals(album.getAlbumName()) ? album : second;
        }
        // Adding album Second appends its single song "Three".
        itemMenu(second, R.id.pw_add_to_queue);
        waitFor(() -> service.getPlayingQueue().size() == 3);
        assertEquals("[One, Two, Three]", titles(service.getPlayingQueue()).toString());

        // The favourites playlist may not exist until this runs, so the wait checks for null
        // first.
        itemMenu(alpha, R.id.pw_add_favorite);
        waitFor(() -> dao.getFavoritesPlaylist() != null && favourites().size() == 2);
        assertEquals("[One, Two]", favourites().toString());

        Folder popFolder = null;
        for (Folder folder : dao.getFolderList()) {
            popFolder = folder.getPath().equals(pop.getPath()) ? folder : popFolder;
        }
        // Blacklisting the Pop folder hides "Three" from the visible library and saves the folder
        // path in FolderBlacklist.
        itemMenu(popFolder, R.id.pw_add_blacklist);
        assertEquals("[One, Two]", titles(dao.getSongList(SongSort.NAME, true)).toString());
        assertTrue(FolderBlacklist.getExcludedFolders(app).contains(pop.getPath()));
    }

    @Test
    public void songShareAndPropertiesShowTheFileAndDeleteRemovesIt() throws Exception {
        songMenu(song("Three"), 0, R.id.pw_share_song);
        // The share row starts a chooser; the actual send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the MediaStore audio content URI built from the song's cursorId,
        // not a file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song("Three").cursorId),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        songMenu(song("Three"), 0, R.id.pw_song_properties);
        View properties = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals(new File(pop, "three.mp3").getPath(), ((TextView) properties.findViewById(R.id.tv_location)).getText().toString());

        // Deleting needs confirmation in a dialog; once confirmed, the file and its library row
        // are both gone.
        songMenu(song("Three"), 0, R.id.pw_song_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(pop, "three.mp3").exists());
        assertEquals("[One, Two]", titles(dao.getSongList(SongSort.NAME, true)).toString());

        // a library item: the folder and its files go
        Folder rockFolder = null;
        for (Folder folder : dao.getFolderList()) {
            rockFolder = folder.getPath().equals(rock.getPath()) ? folder : rockFolder;
        }
        // Deleting a folder item removes the folder from disk along with its songs, and the
        // library is then left empty.
        itemMenu(rockFolder, R.id.pw_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> dao.getSongList(SongSort.NAME, true).isEmpty());
        assertFalse(rock.exists());
    }

    @Test
    public void libraryItemRenameRefusesEmptyNameAndRetagsAlbum() throws Exception {
        // The album item is built directly, using the album id of "One" so it matches the scanned
        // album.
        Album first = new Album(song("One").albumId, "First", "Alpha", 2, null);
        itemMenu(first, R.id.pw_rename);
        // Whitespace is refused with a toast, and the dialog stays open so the user can type
        // again.
        MaterialDialog dialog = typeInDialog("  ");
        assertEquals(app.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A valid name writes the new album tag into both of the album's files, then closes the
        // dialog.
        typeInDialog("Debut");
        waitFor(() -> dao.getSongListInAlbum("Debut", SongSort.NAME, true).size() == 2);
        assertEquals("Debut", tag(new File(rock, "one.mp3"), FieldKey.ALBUM));
        assertEquals("Debut", tag(new File(rock, "two.mp3"), FieldKey.ALBUM));
        assertFalse(dialog.isShowing());
    }

    /**
     * Filled by onMediaEvent while this test object is registered on the default EventBus.
     */
    private final List<EventType> events = new ArrayList<>();

    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        events.add(event.getType());
    }

    @Test
    public void sortPopupPlaylistChoicePostsPlaylistSort() {
        // Registered only around the tap and always unregistered in finally, so the default bus
        // drops this instance even if the tap throws.
        EventBus.getDefault().register(this);
        try {
            new SortPopup(activity).showSortMenu(anchor, "PLAYLIST");
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb_sort_date_added).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(PlaylistSort.DATE_ADDED, AppPreferences.getPlaylistSort(app));
        // The choice is saved as a preference, and exactly one PLAYLIST_SORT event is posted.
        assertEquals("[PLAYLIST_SORT]", events.toString());
    }

    @Test
    public void setAsRingtoneWaitsForWriteSettingsGrant() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS denied, the menu opens the system settings screen for a result
        // instead of setting the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        songMenu(song("Two"), 0, R.id.pw_set_as_ringtone);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // the user allows it on the settings screen and comes back
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result comes back as RESULT_CANCELED, as it does from that settings screen; the
        // ringtone is still set once the op is allowed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song("Two").cursorId),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void cutRingtoneSavesSpanAsNewLibrarySong() throws Exception {
        // The cut row opens the editor with the song's file path parsed as its data URI.
        songMenu(song("Two"), 0, R.id.pw_make_ringtone);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(new File(rock, "two.mp3").getPath()), intent.getData());

        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        ((SeekBar) editor.findViewById(R.id.sb_ringtone_start)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.sb_ringtone_end)).setProgress(5000);
        ((EditText) editor.findViewById(R.id.et_ringtone_name)).setText("Bell");
        // With start at 2000 and end at 5000, the saved span is 3000 ms.
        editor.findViewById(R.id.btn_ringtone_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        File cut = new File(Environment.getExternalStorageDirectory(), "Ringtones/Bell.mp3");
        // The cut file under Ringtones/ reads back as 3 s long and is added to the library with
        // duration 3000.
        assertEquals(3, AudioFileIO.read(cut).getAudioHeader().getTrackLength());
        Song saved = dao.getSongByPath(cut.getPath());
        assertEquals("Bell", saved.title);
        assertEquals(3000, saved.duration);
    }
}
