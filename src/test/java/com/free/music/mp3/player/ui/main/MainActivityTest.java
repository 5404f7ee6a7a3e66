/*
 * Robolectric tests of MainActivity against a library of three MP3 files written into external
 * storage. Two files share the album "First" and artist "Alpha"; the third has album "Second" and
 * artist "Beta". Setup binds a real MusicService through Robolectric's bind mapping. start()
 * grants or denies storage, sets up the activity and waits until the splash hides and, if storage
 * is granted, until the songs page lists all three files. idle() and waitFor() advance the main
 * looper in 50 ms steps while pausing briefly on the real clock, so background loading can deliver
 * results. list() and find() look up the visible RecyclerView of a pager page.
 */
package com.free.music.mp3.player.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.songmenu.ActionRequest;
import com.free.music.mp3.player.songmenu.Mp3Files;
import com.free.music.mp3.player.ui.album.AlbumListFragment;
import com.free.music.mp3.player.ui.playlist.details.PlaylistDetailsFragment;
import com.free.music.mp3.player.utils.file.FileOperations;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed screen size gives the pager and its lists a real size, so rows are laid out and
 * getChildAt returns them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class MainActivityTest {
    private Application app;
    private MusicService service;
    /**
     * The controller is kept so that tearDown can shut down whichever activity the test started.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        // The activity has to find the files by scanning external storage, so they go under its
        // Music folder.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Mp3Files.write(new File(music, "Rock/a.mp3"), "Anthem", "Alpha", "First", 10);
        Mp3Files.write(new File(music, "Rock/b.mp3"), "Ballad", "Alpha", "First", 12);
        Mp3Files.write(new File(music, "Pop/c.mp3"), "Chorus", "Beta", "Second", 11);
        service = Robolectric.setupService(MusicService.class);
        // Robolectric does not bind real services, so the activity's bind request is answered with
        // this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
    }

    /**
     * Permissions are set before the activity is built, because the activity checks them during
     * setup.
     */
    private MainActivity start(boolean storageGranted) throws Exception {
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View splash = activity.findViewById(R.id.rl_splash);
        waitFor(() -> splash.getVisibility() != View.VISIBLE);
        if (storageGranted) {
            // With storage denied nothing loads, so waiting for three rows would only time out.
            waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 3);
        }
        idle(500);
        return activity;
    }

    @After
    public void tearDown() {
        // A test may already have destroyed the activity, and destroying it a second time would
        // fail.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The loop rounds up to whole 50 ms steps: 500 gives 10 steps, and 120 gives 3 steps, or 150
     * ms of looper time. The 5 ms real sleep gives worker threads time to post results.
     */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * The condition gets at most 400 rounds of 50 ms, which is 20 seconds of looper time. It is
     * then checked once more, so a late success still passes and a failure reports "timed out".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static RecyclerView list(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // The page's fragment comes from the adapter, and it has no view until the pager has
        // created that page, so the result is null then.
        Fragment fragment = ((MainPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView() == null ? null : find(fragment.getView(), RecyclerView.class);
    }

    /**
     * The search is depth-first, and a view is checked before its children. A matching view that
     * is not visible is skipped, but its children are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithSixTabsEachListingTheLibrary() throws Exception {
        MainActivity activity = start(true);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Tab titles must match the string array in order, one title per adapter page.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.titles)), titles(pager));
        assertEquals(3, list(activity, 0).getAdapter().getItemCount());
        waitFor(() -> list(activity, 1).getAdapter().getItemCount() == 4); // favourites + 3 built-in
        // The next three pages each list two entries, as the setup files give two albums, two
        // artists and two folders.
        waitFor(() -> list(activity, 2).getAdapter().getItemCount() == 2);
        waitFor(() -> list(activity, 3).getAdapter().getItemCount() == 2);
        waitFor(() -> list(activity, 4).getAdapter().getItemCount() == 2);
    }

    private static String firstTitle(RecyclerView list, int titleId) {
        return ((TextView) list.getChildAt(0).findViewById(titleId)).getText().toString();
    }

    @Test
    public void listsResortOnTheirSortEvent() throws Exception {
        MainActivity activity = start(true);
        // With name order descending, "Chorus" comes before "Ballad" and "Anthem". Album order
        // descending puts "Second" before "First".
        AppPreferences.setSongSort(app, SongSort.NAME);
        AppPreferences.setSongSortAscending(app, false);
        AppPreferences.setAlbumSortAscending(app, false);
        // The preferences are read only when these events arrive, so posting them triggers the
        // reload that the waits below observe.
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT));
        EventBus.getDefault().post(new MediaEvent(EventType.ALBUM_SORT));
        waitFor(() -> "Chorus".equals(firstTitle(list(activity, 0), R.id.tv_item_song_title)));
        waitFor(() -> "Second".equals(firstTitle(list(activity, 2), R.id.tv_media_title)));
    }

    @Test
    public void tappedSongPlaysInMiniPlayerWithItsControls() throws Exception {
        MainActivity activity = start(true);
        RecyclerView songs = list(activity, 0);
        // The titles are read from the rows as shown, so the test does not depend on the default
        // sort order.
        String first = ((TextView) songs.getChildAt(0).findViewById(R.id.tv_item_song_title)).getText().toString();
        String second = ((TextView) songs.getChildAt(1).findViewById(R.id.tv_item_song_title)).getText().toString();
        songs.getChildAt(0).performClick();
        waitFor(service::isPlaying);
        waitFor(() -> first.equals(text(activity, R.id.tv_playing_song_title)));

        activity.findViewById(R.id.iv_playing_next).performClick();
        waitFor(() -> second.equals(text(activity, R.id.tv_playing_song_title)));
        // The pause lets the track change settle before the next control is clicked.
        idle(100);
        activity.findViewById(R.id.iv_playing_play).performClick();
        waitFor(() -> !MusicPlayer2.isPlaying());
        idle(100);
        activity.findViewById(R.id.iv_playing_prev).performClick();
        waitFor(() -> first.equals(text(activity, R.id.tv_playing_song_title)));

        // The cover opens the player screen (request 12); coming back counts the return.
        activity.findViewById(R.id.v_click_cover_player_home).performClick();
        Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The class is compared by name, so the test does not need the player activity's class.
        assertEquals("com.free.music.mp3.player.ui.player.PlayerActivity", player.getComponent().getClassName());
        shadowOf(activity).receiveResult(player, Activity.RESULT_CANCELED, null);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "adCounter"));

        // The service drops and comes back: the mini player shows again and follows the songs.
        ComponentName name = new ComponentName(app, MusicService.class);
        activity.onServiceDisconnected(name);
        activity.onServiceConnected(name, service.onBind(new Intent(app, MusicService.class)));
        // The next song is requested straight from MusicPlayer2, so the test shows that the
        // reconnected mini player follows changes it did not start.
        MusicPlayer2.playNextSong();
        waitFor(() -> second.equals(text(activity, R.id.tv_playing_song_title)));
        // The mini player is found by type anywhere in the window, and it must be visible again
        // after the reconnect.
        assertEquals(View.VISIBLE, find(activity.getWindow().getDecorView(), PlayerSongView.class).getVisibility());
    }

    @Test
    public void libraryRowsPlayAndPlaylistsAreCreatedAndOpened() throws Exception {
        MainActivity activity = start(true);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        pager.setCurrentItem(2);
        // getChildCount counts rows that are laid out, so this waits until both album rows can be
        // clicked.
        waitFor(() -> list(activity, 2).getChildCount() == 2);
        list(activity, 2).getChildAt(0).performClick(); // album "First": two songs
        waitFor(service::isPlaying);
        // Playing an album queues only that album's two songs, not the whole library.
        assertEquals(2, MusicPlayer2.getPlayingQueue().size());

        pager.setCurrentItem(1);
        idle(200);
        // The button for creating a playlist shows only while the playlists page is current.
        assertEquals(View.VISIBLE, activity.fabCreatePlaylist.getVisibility());
        ((View) ReflectionHelpers.getField(activity.fabCreatePlaylist, "mMenuButton")).performClick();
        MaterialDialog create = (MaterialDialog) ShadowDialog.getLatestDialog();
        create.getInputEditText().setText("Road trip");
        create.getActionButton(DialogAction.POSITIVE).performClick();
        // Four rows before, five after the new playlist is created.
        waitFor(() -> list(activity, 1).getAdapter().getItemCount() == 5);
        Fragment playlists = ((MainPagerAdapter) pager.getAdapter()).getItem(1);
        // The first row opens its details inside the playlists fragment's own container, which
        // hides the create button.
        list(activity, 1).getChildAt(0).performClick();
        idle(300);
        assertTrue(playlists.getChildFragmentManager().findFragmentById(R.id.fl_playlist_details) instanceof PlaylistDetailsFragment);
        assertEquals(View.GONE, activity.fabCreatePlaylist.getVisibility());
        // While details are open, back closes them instead of asking to exit, so no exit dialog
        // may appear.
        activity.onBackPressed();
        idle(300);
        assertNull(playlists.getChildFragmentManager().findFragmentById(R.id.fl_playlist_details));
        assertEquals(View.VISIBLE, activity.fabCreatePlaylist.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp"));
    }

    @Test
    public void albumDeletedFromItsMenuLeavesTheTabsAndTheQueue() throws Exception {
        MainActivity activity = start(true);
        // Tapping a song from the full list queues all three songs.
        list(activity, 0).getChildAt(0).performClick();
        waitFor(() -> MusicPlayer2.getPlayingQueue().size() == 3);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        pager.setCurrentItem(2);
        waitFor(() -> list(activity, 2).getChildCount() == 2);
        assertEquals("First", firstTitle(list(activity, 2), R.id.tv_media_title));
        // The row's more button opens a popup window, its delete item opens a confirm dialog, and
        // the next line confirms it.
        list(activity, 2).getChildAt(0).findViewById(R.id.ib_media_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pw_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting album "First" removes both of its songs from the songs page, the album list and
        // the playing queue, which leaves only "Chorus".
        waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 1);
        waitFor(() -> list(activity, 2).getAdapter().getItemCount() == 1);
        assertEquals("Chorus", MusicPlayer2.getPlayingQueue().get(0).title);
        assertEquals(1, MusicPlayer2.getPlayingQueue().size());
    }

    @Test
    public void hiddenTabIsRemoved() throws Exception {
        MainActivity activity = start(true);
        // Leaving out index 1 hides the second default tab, so the pages after it move down by
        // one.
        AppPreferences.setTabsShowed(app, new Integer[]{0, 2, 3, 4, 5});
        // The bare event type is posted here, not wrapped in a MediaEvent as in the sort test.
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        idle(500);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Folders", "Settings"), titles(pager));
        // Page 1 is now the albums list, showing that the adapter rebuilt its pages and not just
        // their titles.
        assertTrue(((MainPagerAdapter) pager.getAdapter()).getItem(1) instanceof AlbumListFragment);
    }

    @Test
    public void withoutStoragePermissionShowsSnackbarAndLoadsNothing() throws Exception {
        MainActivity activity = start(false);
        String denied = app.getString(R.string.lbl_permission_storage_denied);
        // The denial message is searched for as text anywhere in the window, since the snackbar
        // has no fixed id in this test.
        waitFor(() -> hasText(activity.getWindow().getDecorView(), denied));
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
    }

    /**
     * Returns true if this view or any view below it shows exactly the given text, checking
     * depth-first.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void refusedFolderAccessNamesTheFailedAction() throws Exception {
        MainActivity activity = start(true);
        // With a pending rename of an album, a cancelled folder-access result must toast the
        // album-rename failure.
        activity.setPendingAction(new ActionRequest(ActionRequest.ActionType.RENAME, new Album(1, "First", "Alpha", 2, null), "New"));
        activity.onActivityResult(FileOperations.REQUEST_CODE_TREE_URI, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.msg_rename_album_failure), ShadowToast.getTextOfLatestToast());
        // A different action and item type must change the toast, here to the playlist-delete
        // failure.
        activity.setPendingAction(new ActionRequest(ActionRequest.ActionType.DELETE, new Playlist()));
        activity.onActivityResult(FileOperations.REQUEST_CODE_TREE_URI, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.msg_delete_playlist_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressAsksBeforeExit() throws Exception {
        MainActivity activity = start(true);
        activity.onBackPressed();
        idle(200);
        DialogExitFragment dialog = (DialogExitFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        // The first back press only adds the exit dialog and leaves the activity running.
        assertTrue(dialog.isAdded());
        assertFalse(activity.isFinishing());
        // The activity finishes only after the dialog's exit button is clicked.
        dialog.getView().findViewById(R.id.btn_exit_app).performClick();
        idle(200);
        assertTrue(activity.isFinishing());
    }
}
