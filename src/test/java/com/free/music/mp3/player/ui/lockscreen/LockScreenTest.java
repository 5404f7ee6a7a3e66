/*
 * Checks the lock-screen overlay that starts after a screen-off broadcast. Setup binds a real
 * MusicService through Robolectric's bind mapping, opens a two-song queue, then clears the record
 * of started services, so that screenOff() sees only the starts that the broadcast causes. The
 * first test builds LockScreenService from that start intent and drives the overlay's views,
 * checking them against MusicPlayer2. The second test checks that no start happens when the
 * preference is off or the controller is disabled. tearDown disables the controller so that each
 * test begins without one enabled.
 */
package com.free.music.mp3.player.ui.lockscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    /** A bound MusicService playing two songs; overlays are allowed. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        // The overlay is read back from the window manager later, so drawing over other apps must
        // be allowed.
        ShadowSettings.setCanDrawOverlays(true);
        MusicService service = Robolectric.setupService(MusicService.class);
        // Robolectric does not bind real services, so MusicPlayer2's bind request is answered with
        // this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        List<Song> songs = Mp3Files.songs("Dawn", "Dusk");
        MusicPlayer2.bindToService(app, null);
        // Idling lets the posted connection callback run before openQueue needs the service.
        idle(100);
        MusicPlayer2.openQueue(songs, 0, true);
        idle(100);
        // Without this, the MusicService start from setup would sit ahead of any LockScreenService
        // start in the started-service queue.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        LockScreenController.disable(app);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The LockScreenService start that the screen-off broadcast caused, or null. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // Each call takes one intent off the started-service queue. Starts for other components
        // are dropped, and the first LockScreenService start is returned.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (LockScreenService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x) {
        // The y position is fixed at 300 and the down time at 0, so only the action and the x
        // position vary between calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void screenOffShowsTheSongItsControlsActAndASwipeUnlocks() {
        AppPreferences.setPlayLockscreen(app, true);
        LockScreenController.enableLockscreen(app);
        Intent start = screenOff();
        // The service gets the intent the broadcast produced and runs onStartCommand with flags 0
        // and start id 1, as the system would after that start.
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);
        ShadowWindowManagerImpl windowManager = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The overlay is taken as the view added last to the window manager.
        View overlay = windows.get(windows.size() - 1);
        // The delay lets layout and any posted updates finish before titles and widths are read.
        idle(1000);

        assertEquals("Dawn", ((TextView) overlay.findViewById(R.id.tv_song_title)).getText().toString());
        assertEquals("Band", ((TextView) overlay.findViewById(R.id.tv_author)).getText().toString());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.ll_control_music).getVisibility());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) overlay.findViewById(R.id.rv_list_song)).getAdapter().getItemCount());

        // The queue was opened playing, so this click pauses it.
        overlay.findViewById(R.id.iv_play).performClick();
        idle(300);
        assertFalse(MusicPlayer2.isPlaying());
        // First song, repeat off: previous shows a message instead of moving.
        overlay.findViewById(R.id.iv_prev).performClick();
        idle(300);
        assertEquals(app.getString(R.string.msg_first_song), ((TextView) overlay.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, MusicPlayer2.getQueuePosition());
        // Previous left the position at 0, so next moves to index 1, "Dusk".
        overlay.findViewById(R.id.iv_next).performClick();
        idle(300);
        assertEquals("Dusk", ((TextView) overlay.findViewById(R.id.tv_song_title)).getText().toString());
        overlay.findViewById(R.id.iv_shuffle).performClick();
        idle(300);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, MusicPlayer2.getShuffleMode());

        View swipe = overlay.findViewById(R.id.view_swipe_lock_screen);
        int width = swipe.getWidth();
        // A zero width would mean the view was never laid out, and every swipe position below
        // would collapse to 0.
        assertTrue(width > 0);
        touch(swipe, MotionEvent.ACTION_DOWN, 5);
        touch(swipe, MotionEvent.ACTION_MOVE, 40);
        // The drag goes from x=5 to 70% of the width, so a 400-pixel view ends the move at 280.
        touch(swipe, MotionEvent.ACTION_MOVE, width * 0.7f);
        touch(swipe, MotionEvent.ACTION_UP, width * 0.7f);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the service must remove its overlay window, not just stop it.
        assertFalse(windowManager.getViews().contains(overlay));
    }

    @Test
    public void nothingShowsWithTheSettingOffOrAfterDisable() {
        AppPreferences.setPlayLockscreen(app, false);
        LockScreenController.enableLockscreen(app);
        assertNull(screenOff());

        AppPreferences.setPlayLockscreen(app, true);
        // The preference stays on here, so a null start shows that disable alone prevents the
        // overlay.
        LockScreenController.disable(app);
        assertNull(screenOff());
    }
}
