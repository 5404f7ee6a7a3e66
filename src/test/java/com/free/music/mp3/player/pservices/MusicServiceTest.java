/*
 * Plays a three-song queue through MusicService and the MusicPlayer2 facade, on Robolectric's fake
 * media player and clock. setUp writes three 5-second MP3s to a temp folder and saves them as
 * songs. It then creates the service, registers its binder and binds through MusicPlayer2. Last it
 * drains the looper and clears started services, so each test sees only its own. Time moves only
 * when a test calls idle, which is how song ends, seeks and delayed key handling are reached.
 * tearDown unbinds before destroying the service, then releases the database.
 */
package com.free.music.mp3.player.pservices;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.pservices.loaders.MostPlayedSongsLoader;
import com.free.music.mp3.player.songmenu.Mp3Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private MusicPlayer2.ServiceToken token;
    private final List<Song> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        DatabaseManager.getInstance().init(app);
        String[] titles = {"One", "Two", "Three"};
        for (int i = 0; i < titles.length; i++) {
            File file = Mp3Files.write(new File(folder.getRoot(), titles[i] + ".mp3"), titles[i], "Artist", "Album", 5);
            // Cursor ids and track numbers run 1 to 3 and modified is 1 for all. Every song lasts
            // 5000 ms to match its 5 s file and shares album and artist id 1.
            songs.add(new Song(i + 1, titles[i], i + 1, 2020, 5000, file.getPath(), 1, 1, "Album", 1, "Artist"));
        }
        DatabaseManager.getInstance().getDaoHelper().saveSongs(songs);
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // Screens reach the service through MusicPlayer2's binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        // The bind passes a null callback, and the token is kept so tearDown can unbind.
        token = MusicPlayer2.bindToService(app, null);
        // Draining the looper delivers the bind before any test calls MusicPlayer2, and clearing
        // the started services afterwards means getNextStartedService returns only starts made by
        // the test.
        idle(Duration.ZERO);
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        MusicPlayer2.unbindFromService(token);
        controller.destroy();
        DatabaseManager.getInstance().release();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String title() {
        return MusicPlayer2.getCurrentSong().title;
    }

    /**
     * Scans every broadcast recorded so far, not only the latest, so an event still counts when
     * others followed it.
     */
    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    private void command(String action) {
        // Calls onStartCommand directly, the way a started-service intent would reach the service.
        service.onStartCommand(new Intent(app, MusicService.class).setAction(action), 0, 1);
    }

    @Test
    public void queuePlaysPausesResumesSkipsAndSeeks() {
        // The queue opens at index 0 and starts playing at once, which also shows the foreground
        // notification.
        MusicPlayer2.openQueue(songs, 0, true);
        assertTrue(MusicPlayer2.isPlaying());
        assertEquals("One", title());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(broadcastSent(MusicService.META_CHANGED));
        assertTrue(broadcastSent(MusicService.QUEUE_CHANGED));
        // Starting playback also stores the current song in AppPreferences.
        assertEquals("One", AppPreferences.getCurrentSong(app).title);

        MusicPlayer2.pauseSong();
        assertFalse(MusicPlayer2.isPlaying());
        assertTrue(broadcastSent(MusicService.PLAY_STATE_CHANGED));
        MusicPlayer2.resumePlaying();
        assertTrue(MusicPlayer2.isPlaying());

        MusicPlayer2.playNextSong();
        assertEquals("Two", title());
        MusicPlayer2.playPreviousSong();
        assertEquals("One", title());
        assertTrue(MusicPlayer2.isPlaying());

        MusicPlayer2.seekTo(3000);
        idle(Duration.ofMillis(500));
        // The seek went to 3000 ms and 500 ms passed after it, so the position keeps moving with
        // the looper clock while the song plays.
        assertEquals(3500, MusicPlayer2.getSongProgressMillis());
    }

    @Test
    public void endOfSongFollowsRepeatMode() {
        MusicPlayer2.openQueue(songs, 1, true);
        // Starting at index 1, song Two lasts 5000 ms, so after 5100 ms it has ended and the
        // service has moved on to Three.
        idle(Duration.ofMillis(5100));
        assertEquals("Three", title());
        assertTrue(MusicPlayer2.isPlaying());

        // Off: the last song ends and playback stops there.
        idle(Duration.ofMillis(5100));
        // With repeat off, the end of the last song leaves it current and playback stops.
        assertEquals("Three", title());
        assertFalse(MusicPlayer2.isPlaying());

        // One cycle from off gives repeat all, so when the resumed last song finishes, the queue
        // wraps to One.
        MusicPlayer2.cycleRepeatMode();
        assertEquals(MusicService.REPEAT_MODE_ALL, MusicPlayer2.getRepeatMode());
        MusicPlayer2.resumePlaying();
        idle(Duration.ofMillis(5100));
        assertEquals("One", title());
        assertTrue(MusicPlayer2.isPlaying());

        MusicPlayer2.cycleRepeatMode();
        // A second cycle gives repeat this, so the end of One restarts One instead of moving on.
        assertEquals(MusicService.REPEAT_MODE_THIS, MusicPlayer2.getRepeatMode());
        idle(Duration.ofMillis(5100));
        assertEquals("One", title());
        assertTrue(MusicPlayer2.isPlaying());
        // A skip still leaves a song on repeat-one.
        MusicPlayer2.playNextSong();
        assertEquals("Two", title());
    }

    @Test
    public void shuffleKeepsPlayingSongAndRestoresOrder() {
        MusicPlayer2.openQueue(songs, 1, true);
        // Shuffling moves the playing song to position 0 and keeps all three entries. Turning it
        // off restores the original order, with Two back at index 1 and Three at 2.
        MusicPlayer2.toggleShuffleMode();
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, MusicPlayer2.getShuffleMode());
        assertEquals("Two", title());
        assertEquals(0, service.getQueuePosition());
        assertEquals(3, MusicPlayer2.getPlayingQueue().size());
        assertTrue(broadcastSent(MusicService.SHUFFLE_MODE_CHANGED));

        MusicPlayer2.toggleShuffleMode();
        assertEquals("Two", title());
        assertEquals(1, service.getQueuePosition());
        assertEquals("Three", MusicPlayer2.getPlayingQueue().get(2).title);
    }

    @Test
    public void headsetKeysAndQuitReachTheService() {
        MusicPlayer2.openQueue(songs, 0, true);
        // Two headset-hook presses: the first must pause and the second resume, each checked after
        // the service handles the intent.
        for (boolean playingAfter : new boolean[]{false, true}) {
            long now = SystemClock.uptimeMillis();
            KeyEvent hook = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
            new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, hook));
            // The looper runs 700 ms before the started intent is read, which lets work the
            // receiver posted for later take place.
            idle(Duration.ofMillis(700));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MusicService.ACTION_TOGGLE_PAUSE, started.getAction());
            // The receiver only asks for a start, so its intent is passed to onStartCommand by
            // hand, since Robolectric records started services without running them.
            service.onStartCommand(started, 0, 1);
            assertEquals(playingAfter, MusicPlayer2.isPlaying());
        }

        // A pause key whose sender adds no state extra pauses.
        long now = SystemClock.uptimeMillis();
        KeyEvent pause = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
        // A pause key goes straight to ACTION_PAUSE with no idle before reading it, so it skips
        // the delay the headset hook needed.
        MediaButtonIntentReceiver.handleMediaKeyEvent(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, pause));
        assertEquals(MusicService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getAction());

        command(MusicService.ACTION_QUIT);
        assertFalse(MusicPlayer2.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fadeInStartsSilent() throws Exception {
        AppPreferences.setFadeVolume(app, true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener captures the shadow of each MediaPlayer made from here on, so the
        // first entry is the engine's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File file = Mp3Files.write(new File(folder.getRoot(), "Long.mp3"), "Long", "Artist", "Album", 12);
        MusicPlayer engine = new MusicPlayer(app);
        engine.setSong(file.getPath());
        // A real player starts at full volume; Robolectric's starts at 0.
        engine.setVolume(1f);
        engine.start();
        // Right after start with fading on, the volume is below 0.1 even though 1 was set, so the
        // fade begins near silence.
        assertTrue(players.get(0).getLeftVolume() < 0.1f);
        engine.release();
    }

    @Test
    public void shakeSkipsToTheNextSongWhileTheSettingIsOn() {
        // A fake accelerometer is registered before shaking is enabled, so the sensor manager can
        // return it when the shake code asks for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = Shadow.extract(app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        MusicPlayer2.openQueue(songs, 0, true);
        ShakeController.setEnabled(true);
        idle(Duration.ofMillis(1100));
        // The reading {30, 5, 9} has a magnitude of about 31.7 m/s², more than three times
        // gravity's 9.8.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 5, 9}).build());
        assertEquals("Two", title());

        ShakeController.setEnabled(false);
        idle(Duration.ofMillis(1100));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 5, 9}).build());
        // The same reading with the setting off leaves Two playing, so the setting alone controls
        // the skip.
        assertEquals("Two", title());
    }

    @Test
    public void playsAreCountedInHistoryAndMostPlayed() {
        // The plays go One, Two, One, so One counts twice and Two once: most played lists two
        // songs with One first, and history holds two distinct songs.
        MusicPlayer2.openQueue(songs, 0, true);
        MusicPlayer2.playNextSong();
        MusicPlayer2.playPreviousSong();
        List<Song> mostPlayed = MostPlayedSongsLoader.getMostPlayedSongs(app);
        assertEquals("One", mostPlayed.get(0).title);
        assertEquals(2, mostPlayed.size());
        assertEquals(2, DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(SongSort.NAME, true).size());
    }

    @Test
    public void deletingThePlayingSongRemovesFileRowAndQueueEntry() {
        MusicPlayer2.openQueue(songs, 0, true);
        Song one = songs.get(0);
        // Deleting the playing song removes its file and database row and shrinks the queue from 3
        // to 2, and playback carries on with Two.
        MusicPlayer2.deleteSong(app, one);
        assertFalse(new File(one.data).exists());
        assertNull(DatabaseManager.getInstance().getDaoHelper().getSongByPath(one.data));
        assertEquals(2, MusicPlayer2.getPlayingQueue().size());
        assertEquals("Two", title());
        assertTrue(MusicPlayer2.isPlaying());
        assertTrue(broadcastSent(MusicService.MEDIA_STORE_CHANGED));
    }

    @Test
    public void rememberedPositionComesBack() {
        // With saving on, One is left at 2000 ms and comes back there after skipping away and
        // back. With saving off, the same round trip starts One at 0.
        AppPreferences.setSavePlayedSong(app, true);
        MusicPlayer2.openQueue(songs, 0, true);
        MusicPlayer2.seekTo(2000);
        idle(Duration.ZERO);
        MusicPlayer2.playNextSong();
        MusicPlayer2.playPreviousSong();
        idle(Duration.ZERO);
        assertEquals("One", title());
        assertEquals(2000, MusicPlayer2.getSongProgressMillis());

        AppPreferences.setSavePlayedSong(app, false);
        MusicPlayer2.playNextSong();
        MusicPlayer2.playPreviousSong();
        assertEquals(0, MusicPlayer2.getSongProgressMillis());
    }
}
