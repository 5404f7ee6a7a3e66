/*
 * One end-to-end test of the playlist details screen reached through MainActivity. Three tagged
 * MP3 files are written to external storage, the service is bound in-process, storage permissions
 * are granted, and the test waits until the splash is gone and the scan has stored three songs. It
 * then builds a playlist directly in the database, announces it on the EventBus and opens it from
 * the playlists page. From there it checks listing, sorting, playing, adding through
 * PlaylistAddSongActivity and saving a copy. idle, waitFor, row and layOut come from the other
 * tests.
 */
package com.free.music.mp3.player.ui.playlist.details;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.songmenu.Mp3Files;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.ui.main.MainPagerAdapter;
import com.free.music.mp3.player.ui.playlist.addsong.playlist.PlaylistAddSongActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.free.music.mp3.player.ui.main.MainActivityTest.idle;
import static com.free.music.mp3.player.ui.main.MainActivityTest.waitFor;
import static com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivityTest.layOut;
import static com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivityTest.newPlaylist;
import static com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivityTest.row;
import static com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PlaylistDetailsFragmentTest {

    @Test
    public void showsSortsPlaysGrowsAndCopiesAPlaylist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The titles Anthem, Ballad and Chorus are what every later assertion matches on; a and b
        // share the second and third values.
        Mp3Files.write(new File(music, "a.mp3"), "Anthem", "Alpha", "First", 10);
        Mp3Files.write(new File(music, "b.mp3"), "Ballad", "Alpha", "First", 12);
        Mp3Files.write(new File(music, "c.mp3"), "Chorus", "Beta", "Second", 11);
        // The same in-process binding as the player test, so MusicPlayer2 finds this service when
        // MainActivity binds.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        // Permissions are granted before the activity is built, so its scan of external storage
        // can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GreenDAOHelper db = DatabaseManager.getInstance().getDaoHelper();
        // Both conditions are needed: the splash can hide before the scan has saved all three
        // songs.
        waitFor(() -> activity.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE && db.getSongList().size() == 3);

        Playlist road = newPlaylist(db, "Road");
        // Road gets Anthem and Chorus but not Ballad, leaving Ballad for the add-songs picker
        // later.
        for (Song song : db.getSongList()) {
            if (!song.title.equals("Ballad")) join(db, road, song);
        }
        // The joins were written straight to the database; posting PLAYLIST_LIST_CHANGED is what
        // gets Road onto the playlists page the test opens next.
        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
        ViewPager pager = activity.findViewById(R.id.pager_main);
        pager.setCurrentItem(1);
        idle(300);
        // Searches the view of the adapter's item 1, the playlists page, for its first
        // RecyclerView, then taps the Road row to open the details.
        row(find(((MainPagerAdapter) pager.getAdapter()).getItem(1).getView(), RecyclerView.class), "Road").performClick();
        idle(300);
        assertEquals("Road", ((TextView) activity.findViewById(R.id.tv_pl_detail_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_pl_detail);
        // The default order is title ascending.
        assertEquals(Arrays.asList("Anthem", "Chorus"), shown(list));

        // sort: descending, through the sort popup
        activity.findViewById(R.id.btn_sort_list).performClick();
        // Unticking ascending reorders the list at once; the next check runs without idling.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chk_ascending).performClick();
        assertEquals(Arrays.asList("Chorus", "Anthem"), shown(list));

        // Tapping a row starts playback of that song, so waitFor polls until playing and then
        // checks the current title.
        row(list, "Anthem").performClick();
        waitFor(MusicPlayer2::isPlaying);
        assertEquals("Anthem", MusicPlayer2.getCurrentSong().title);

        // add songs from the details screen
        activity.findViewById(R.id.ib_pl_detail_add).performClick();
        // The add button only records an intent carrying the playlist id as PLAYLIST_ID. The
        // picker is then built by hand from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(road.getId().longValue(), started.getLongExtra("PLAYLIST_ID", 0));
        PlaylistAddSongActivity picker = Robolectric.buildActivity(PlaylistAddSongActivity.class, started).setup().get();
        row(picker.findViewById(R.id.rv_pl_add_song), "Ballad").performClick();
        picker.findViewById(R.id.btn_pl_add_song_done).performClick();
        assertTrue(picker.isFinishing());
        // Done finishes the picker, and the details list, still sorted descending, now shows
        // Ballad between the other two.
        assertEquals(Arrays.asList("Chorus", "Ballad", "Anthem"), shown(list));

        // save as a copy: an empty or taken name is refused
        activity.findViewById(R.id.ib_pl_detail_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_save_as).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The copy name is prefilled as "Copy of" plus the playlist's name.
        assertEquals("Copy of Road", dialog.getInputEditText().getText().toString());
        // Whitespace-only input counts as empty and gets the empty-name toast.
        dialog.getInputEditText().setText("  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        dialog.getInputEditText().setText("Road");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        // A taken name is refused and the dialog stays open, so the same dialog can be reused for
        // the next attempt.
        assertTrue(dialog.isShowing());
        dialog.getInputEditText().setText("Trip");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.msg_playlist_copy_ok), ShadowToast.getTextOfLatestToast());
        Playlist trip = db.getPlaylistByName("Trip");
        // The copy holds all three songs, Ballad included, read back by name ascending.
        assertEquals(Arrays.asList("Anthem", "Ballad", "Chorus"), titles(db.getSongListOfPlaylist(trip.getId(), SongSort.NAME, true)));
    }

    /**
     * Links one song to one playlist with a single join row, the same way the app's own joins are
     * stored.
     */
    private static void join(GreenDAOHelper db, Playlist playlist, Song song) {
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setPlaylistId(playlist.getId());
        join.setSongId(song.getId());
        db.saveJoin(join);
    }

    /**
     * Returns the titles of the rows attached after layOut, top to bottom, so it reflects the
     * current sort order on screen.
     */
    private static List<String> shown(RecyclerView list) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_song_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Depth-first search returning the first view at or under view that is an instance of type, or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
