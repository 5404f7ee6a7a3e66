/*
 * Drives the player screen against a real MusicService bound in-process. setUp binds the service,
 * opens a three-song queue and only then builds PlayerActivity, so the screen starts on a playing
 * song. Each test clicks views and then advances the paused main looper with idle, so posted UI
 * updates and service callbacks land before it asserts on MusicPlayer2 state or on the views. Real
 * view animations are switched on for the rotating cover; that switch is static, so tearDown turns
 * it back off.
 */
package com.free.music.mp3.player.ui.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.songmenu.Mp3Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private Application app;
    private PlayerActivity activity;

    /** A bound MusicService playing a queue of three songs, and the player screen opened on it. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's stand-in animation runner jumps the clock over an endless rotation.
        ShadowView.setUseRealViewAnimations(true);
        HostStandIns.install();
        // The service is created directly and its binder is registered for its ComponentName. When
        // MusicPlayer2.bindToService calls bindService, the shadow application hands back this
        // instance instead of starting a service.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        List<Song> songs = Mp3Files.songs("One", "Two", "Three");
        // The 100 ms idle after binding lets the queued connection callback run, so the bind is
        // complete before openQueue is called.
        MusicPlayer2.bindToService(app, null);
        idle(100);
        // Starts at index 0, and the first test expects song "One" to be playing once the activity
        // is up.
        MusicPlayer2.openQueue(songs, 0, true);
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // Gives the freshly resumed activity virtual time to read the service state and fill its
        // views before any test looks at them.
        idle(300);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Moves the main looper's virtual clock forward by millis and runs every task due in that
     * span. The tests use 100 ms after plain service calls and 300 ms after clicks.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The title label is how the tests see which queue entry the screen is showing.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString();
    }

    @Test
    public void opensOnThePlayingSongAndTheControlsAct() {
        assertEquals("One", title());
        assertEquals("Band", ((TextView) activity.findViewById(R.id.tv_player_artist)).getText().toString());
        // The expected 0:20 is the queued song's length in m:ss; the seek bar's max of 20000
        // checked below is the same length in milliseconds.
        assertEquals("0:20", ((TextView) activity.findViewById(R.id.tv_player_duration)).getText().toString());
        assertTrue(MusicPlayer2.isPlaying());
        View cover = activity.findViewById(R.id.iv_song_avatar);
        // A non-null animation on the cover is the sign that it is rotating. Pausing clears it,
        // and playing again sets a new one.
        assertNotNull(cover.getAnimation());

        activity.findViewById(R.id.iv_player_play).performClick();
        idle(300);
        assertFalse(MusicPlayer2.isPlaying());
        assertNull(cover.getAnimation());
        activity.findViewById(R.id.iv_player_play).performClick();
        idle(300);
        assertTrue(MusicPlayer2.isPlaying());
        assertNotNull(cover.getAnimation());

        // Next then previous must land back on "One", so the two buttons move the queue by one
        // entry in opposite directions.
        activity.findViewById(R.id.iv_player_next).performClick();
        idle(300);
        assertEquals("Two", title());
        activity.findViewById(R.id.iv_player_prev).performClick();
        idle(300);
        assertEquals("One", title());

        // One click each takes shuffle to SHUFFLE_MODE_SHUFFLE and repeat to REPEAT_MODE_ALL from
        // their starting modes.
        activity.findViewById(R.id.iv_player_shuffle).performClick();
        idle(300);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, MusicPlayer2.getShuffleMode());
        activity.findViewById(R.id.iv_player_repeat).performClick();
        idle(300);
        assertEquals(MusicService.REPEAT_MODE_ALL, MusicPlayer2.getRepeatMode());

        SeekBar seekBar = activity.findViewById(R.id.sb_player_progress);
        assertEquals(20000, seekBar.getMax());
        // setProgress alone does not seek, so onStopTrackingTouch is called by hand, as a finished
        // drag would call it. Playback keeps running, which is why the position is checked with >=
        // 12000 while the label shows 0:12.
        seekBar.setProgress(12000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(100);
        assertTrue(MusicPlayer2.getSongProgressMillis() >= 12000);
        assertEquals("0:12", ((TextView) activity.findViewById(R.id.tv_player_position)).getText().toString());
    }

    @Test
    public void queuePagePlaysTheTappedRow() {
        // Page 1 holds the playing queue; switching to it and idling lets that page and its list
        // be built before the lookup.
        ViewPager pager = activity.findViewById(R.id.vp_player);
        pager.setCurrentItem(1);
        idle(300);
        RecyclerView queue = activity.findViewById(R.id.rv_playing_queue);
        assertEquals(3, queue.getAdapter().getItemCount());
        // Tapping the row at adapter position 2 jumps playback there, so both the queue position
        // and the title follow it.
        queue.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(300);
        assertEquals(2, MusicPlayer2.getQueuePosition());
        assertEquals("Three", title());
    }

    @Test
    public void songIsAddedToAPlaylistOnceAndRefusedTheSecondTime() {
        activity.findViewById(R.id.tv_player_add_playlist).performClick();
        // Row 0: a new playlist, named in the next dialog.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passes a null view; item position 0 is the create-new row, which opens a second dialog
        // for the name.
        chooser.getListView().performItemClick(null, 0, 0);
        idle(100);
        // getLatestDialog now returns the naming dialog, not the chooser.
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by walking its decor view rather than by id.
        findEdit(naming.getWindow().getDecorView()).setText("Road");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(app.getString(R.string.msg_added_song_to_playlist), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_player_add_playlist).performClick();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the create-new row at 0, the new playlist is listed at position 1. Picking it
        // again for the same song is refused with its own toast, so a song is added at most once.
        assertEquals("Road", chooser.getListView().getAdapter().getItem(1).toString());
        chooser.getListView().performItemClick(null, 1, 1);
        idle(100);
        assertEquals(app.getString(R.string.msg_song_exist_in_playlist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first EditText found at or under view, or null if there
     * is none. The loop condition checks instanceof first, so for a leaf view the loop ends at
     * once.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
