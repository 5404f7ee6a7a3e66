/*
 * Runs playback as a service that owns the playing queue, an unshuffled copy of it and the current
 * position; it loads songs into the PlaybackEngine and chains the following song so the engine can
 * move on without a gap. The engine's callbacks, onTrackWentToNext and onTrackEnded, advance the
 * position by the repeat and shuffle rules. Every change goes through notifyChange, which
 * broadcasts inside the app, saves the current song, refreshes the notification and redraws
 * widgets. Modes persist in SharedPreference, play counts and resume positions in the DAO helper,
 * and a main-looper Handler drives the fade-out timer and runOnUiThread.
 */
package com.free.music.mp3.player.pservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.StateHolder;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.playback.state.PlayerState;
import com.free.music.mp3.player.pservices.appwidgets.base.BaseAppWidget;
import com.free.music.mp3.player.pservices.playback.PlaybackEngine;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the playing queue through the engine (MusicPlayer), keeps the foreground notification,
 * tells screens, lock screen and widgets about every change through global broadcasts, and
 * records history and played positions.
 */
public class MusicService extends Service implements PlaybackEngine.PlaybackCallback {

    private static final String PACKAGE_NAME = "com.free.music.mp3.player.mp3.mp3playerpro";

    /**
     * Actions handled by onStartCommand; the notification's buttons send ACTION_REWIND,
     * ACTION_TOGGLE_PAUSE, ACTION_SKIP and ACTION_QUIT, and both ACTION_STOP and ACTION_QUIT end
     * the service.
     */
    public static final String ACTION_TOGGLE_PAUSE = PACKAGE_NAME + ".togglepause";
    public static final String ACTION_PLAY = PACKAGE_NAME + ".play";
    public static final String ACTION_PAUSE = PACKAGE_NAME + ".pause";
    public static final String ACTION_SKIP = PACKAGE_NAME + ".skip";
    public static final String ACTION_REWIND = PACKAGE_NAME + ".rewind";
    public static final String ACTION_STOP = PACKAGE_NAME + ".stop";
    public static final String ACTION_QUIT = PACKAGE_NAME + ".quitservice";
    public static final String ACTION_TOGGLE_SHUFFLE = PACKAGE_NAME + ".toggleshuffle";
    public static final String ACTION_TOGGLE_REPEAT = PACKAGE_NAME + ".togglerepeat";

    public static final String APP_WIDGET_UPDATE = PACKAGE_NAME + ".appwidgetupdate";
    public static final String EXTRA_APP_WIDGET_NAME = PACKAGE_NAME + "app_widget_name";

    /**
     * notifyChange sends the first five with extras id (cursorId), track, artist and playing;
     * MEDIA_STORE_CHANGED is sent by MusicPlayer2 after library edits, not by this class.
     */
    public static final String META_CHANGED = PACKAGE_NAME + ".metachanged";
    public static final String QUEUE_CHANGED = PACKAGE_NAME + ".queuechanged";
    public static final String PLAY_STATE_CHANGED = PACKAGE_NAME + ".playstatechanged";
    public static final String REPEAT_MODE_CHANGED = PACKAGE_NAME + ".repeatmodechanged";
    public static final String SHUFFLE_MODE_CHANGED = PACKAGE_NAME + ".shufflemodechanged";
    public static final String MEDIA_STORE_CHANGED = PACKAGE_NAME + ".mediastorechanged";

    /**
     * Modes are stored as these ints; cycleRepeatMode depends on the three repeat values being 0,
     * 1 and 2 in this order.
     */
    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;

    public static final int REPEAT_MODE_NONE = 0;
    public static final int REPEAT_MODE_ALL = 1;
    public static final int REPEAT_MODE_THIS = 2;

    /**
     * Read once in onCreate and written on every mode change.
     */
    private static final String PREF_SHUFFLE_MODE = PACKAGE_NAME + "SHUFFLE_MODE";
    private static final String PREF_REPEAT_MODE = PACKAGE_NAME + "REPEAT_MODE";

    private static final String CHANNEL_ID = "playing_notification";
    /**
     * One id is reused by startForeground, notify and cancel, so all of them act on the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Length of the engine's fade out (50 steps of 100 ms), started this long before a song ends.
     */
    private static final int FADE_OUT_MS = 5000;

    /**
     * Past this point of a song, rewind restarts it instead of going to the previous one.
     */
    private static final int REWIND_RESTART_MS = 3000;

    private final IBinder binder = new MusicBinder();

    private PlaybackEngine playback;

    /**
     * playingQueue is the playback order (shuffled while shuffle is on) and position indexes it;
     * originalPlayingQueue keeps the order given to openQueue and is what turning shuffle off
     * restores. Both hold the same Song objects, so every add, remove and update touches both.
     */
    private List<Song> playingQueue = new ArrayList<>();
    private List<Song> originalPlayingQueue = new ArrayList<>();
    /**
     * position -1 means no current song; nextPosition is the index prepareNext chained into the
     * engine and becomes position when the engine reports the move.
     */
    private int position = -1;
    private int nextPosition = -1;

    private int shuffleMode;
    private int repeatMode;

    /**
     * Set when a song is loaded; the first start of it then counts one play in History.
     */
    private boolean playNotCounted = false;

    private Handler uiHandler;

    /**
     * True from the first startForeground until quit: while paused the notification stays (not
     * ongoing) only once playback has shown it.
     */
    private boolean notificationShown = false;

    /**
     * Posted by scheduleFadeOut; song changes, pauses and seeks remove it first, so a timer set
     * for one song or position does not fire on another.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            playback.fadeOut();
        }
    };

    /**
     * Receives APP_WIDGET_UPDATE, registered in onCreate and unregistered in onDestroy, and
     * redraws the named widget's ids.
     */
    private final BroadcastReceiver widgetIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra(EXTRA_APP_WIDGET_NAME);
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            updateWidget(name, ids);
        }
    };

    /**
     * Hands out this service object itself, which is what MusicPlayer2 stores after binding.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because restoreCurrentSong, through openTrackAndPrepareNextAt, already
        // removes fade-out callbacks from it.
        uiHandler = new Handler(Looper.getMainLooper());
        playback = new MusicPlayer(this);
        playback.setCallback(this);

        // Modes are read before the restore so prepareNext chains the next song by the saved
        // repeat mode.
        shuffleMode = SharedPreference.getInt(this, PREF_SHUFFLE_MODE, SHUFFLE_MODE_NONE);
        repeatMode = SharedPreference.getInt(this, PREF_REPEAT_MODE, REPEAT_MODE_NONE);

        registerReceiver(widgetIntentReceiver, new IntentFilter(APP_WIDGET_UPDATE));

        ShakeController.attach(this, AppPreferences.getShakeHand(this));
        restoreCurrentSong();
    }

    /**
     * Puts the last played song (AppPreferences.getCurrentSong) back in the queue, loaded and
     * paused, so the players show it after a restart.
     */
    private void restoreCurrentSong() {
        Song song = AppPreferences.getCurrentSong(this);
        // A song whose file is gone is not restored. The restored song is only loaded; if loading
        // fails the queue still holds it, and a later play() retries through playSongAt.
        if (song != null && song.data != null && new File(song.data).exists()) {
            playingQueue.add(song);
            originalPlayingQueue.add(song);
            openTrackAndPrepareNextAt(0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action, such as the plain start from bindToService, does nothing
        // here.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Started through startForegroundService: it must go foreground at once.
                startForeground(NOTIFICATION_ID, buildNotification());
                notificationShown = true;
            }
            if (ACTION_TOGGLE_PAUSE.equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            } else if (ACTION_PLAY.equals(action)) {
                play();
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_SKIP.equals(action)) {
                playNextSong(true);
            } else if (ACTION_REWIND.equals(action)) {
                back();
            } else if (ACTION_TOGGLE_SHUFFLE.equals(action)) {
                toggleShuffleMode();
            } else if (ACTION_TOGGLE_REPEAT.equals(action)) {
                cycleRepeatMode();
            } else if (ACTION_STOP.equals(action) || ACTION_QUIT.equals(action)) {
                // Returns before updateNotification, since the service is stopping and its
                // notification is already cancelled.
                quit();
                return START_NOT_STICKY;
            }
            // Runs after every handled or unknown action and settles the foreground state forced
            // just above: while paused it leaves foreground but keeps the notification, and with
            // no current song it removes it.
            updateNotification();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Order matters: the timer goes first, the position is saved while the engine still holds
        // the song, and the engine is released last because savePlayedPosition reads it.
        uiHandler.removeCallbacks(fadeOutRunnable);
        savePlayedPosition();
        unregisterReceiver(widgetIntentReceiver);
        ShakeController.detach();
        playback.release();
        super.onDestroy();
    }

    /**
     * Stops playback and the service (sleep timer, stop key, restart).
     */
    private void quit() {
        // Pausing first saves the position and broadcasts the paused state before the notification
        // is removed.
        pause();
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        notificationShown = false;
        stopSelf();
    }

    // ---------------------------------------------------------------- queue

    /**
     * Plays (or only loads, when startPlaying is false) songs from startPosition. With shuffle on
     * the chosen song comes first and the rest follow in random order.
     */
    public void openQueue(List<Song> songs, int startPosition, boolean startPlaying) {
        // Invalid input changes nothing: the old queue and song stay.
        if (songs == null || songs.isEmpty() || startPosition < 0 || startPosition >= songs.size()) {
            return;
        }
        // Read before the new song is loaded; when the new queue is only loaded, the
        // PLAY_STATE_CHANGED below tells listeners playback has stopped.
        boolean wasPlaying = isPlaying();
        // Saves the outgoing song's place before it is replaced.
        savePlayedPosition();
        // Both lists are copies, so later queue edits never change the caller's list and the
        // caller's edits never reach the queue.
        originalPlayingQueue = new ArrayList<>(songs);
        playingQueue = new ArrayList<>(originalPlayingQueue);
        int newPosition = startPosition;
        if (shuffleMode == SHUFFLE_MODE_SHUFFLE) {
            // Example: songs A, B, C, D with start 2 put C first, then A, B and D in random order,
            // and position becomes 0.
            shuffle(playingQueue, startPosition);
            newPosition = 0;
        }
        boolean opened = openTrackAndPrepareNextAt(newPosition);
        notifyChange(QUEUE_CHANGED);
        if (opened && startPlaying) {
            play();
        } else if (!opened) {
            // The queue stays replaced even when its first song can't be opened; only the message
            // is shown.
            AppUtils.showMessage(this, R.string.unplayable_file);
        } else if (wasPlaying) {
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    /**
     * Inserts songs right after the playing song.
     */
    public void playNext(List<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, false);
            return;
        }
        // The new songs go after the current song in both orders: playing B at original index 1
        // inserts them at index 2 of the original list and at position + 1 of the playing list.
        // indexOf compares identity, and a current song it can't find gives -1 + 1 = 0, the start
        // of the list.
        int originalIndex = indexOf(originalPlayingQueue, getCurrentSong()) + 1;
        playingQueue.addAll(position + 1, songs);
        originalPlayingQueue.addAll(originalIndex, songs);
        // Rechained because the song after the current one is now the first inserted song.
        prepareNext();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Appends songs at the end of the queue.
     */
    public void addToQueue(List<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        if (playingQueue.isEmpty()) {
            openQueue(songs, 0, false);
            return;
        }
        playingQueue.addAll(songs);
        originalPlayingQueue.addAll(songs);
        // Rechained because, when the current song was last, the appended songs now follow it.
        prepareNext();
        notifyChange(QUEUE_CHANGED);
    }

    /**
     * Takes the songs out of the queue (a song matches by database id or by path). When the
     * playing song goes, the song that takes its place is loaded and plays if it was playing.
     */
    public void removeSongs(List<Song> songs) {
        Song current = getCurrentSong();
        boolean wasPlaying = isPlaying();
        boolean currentRemoved = false;
        int newPosition = position;
        // Walking backwards keeps unvisited indices stable while entries are removed, and
        // newPosition drops by one per removed entry before the current one: in A, B, C, D playing
        // C (2), removing A and D leaves B, C with newPosition 1.
        for (int i = playingQueue.size() - 1; i >= 0; i--) {
            if (matchesAny(playingQueue.get(i), songs)) {
                if (i == position) {
                    currentRemoved = true;
                } else if (i < position) {
                    newPosition--;
                }
                playingQueue.remove(i);
            }
        }
        for (int i = originalPlayingQueue.size() - 1; i >= 0; i--) {
            if (matchesAny(originalPlayingQueue.get(i), songs)) {
                originalPlayingQueue.remove(i);
            }
        }
        // An emptied queue pauses the engine and sets position -1; the three broadcasts clear
        // screens and widgets, and updateNotification sees no current song and removes the
        // notification.
        if (playingQueue.isEmpty()) {
            uiHandler.removeCallbacks(fadeOutRunnable);
            playback.pause();
            position = -1;
            notifyChange(QUEUE_CHANGED);
            notifyChange(PLAY_STATE_CHANGED);
            notifyChange(META_CHANGED);
            return;
        }
        notifyChange(QUEUE_CHANGED);
        if (currentRemoved) {
            // A removed last song wraps to the first: A, B, C playing C, remove C, newPosition 2
            // is not below size 2, so A (0) takes its place.
            if (newPosition >= playingQueue.size()) {
                newPosition = 0;
            }
            // A playing queue moves on to the replacement at once; a paused one pauses the engine
            // and only loads it.
            if (wasPlaying) {
                position = newPosition;
                playSongAt(newPosition);
            } else {
                playback.pause();
                openTrackAndPrepareNextAt(newPosition);
                notifyChange(PLAY_STATE_CHANGED);
            }
        } else {
            // The current song survived, but its index may have shifted, so it is found again by
            // identity.
            position = indexOf(playingQueue, current);
            prepareNext();
        }
    }

    /**
     * Puts the changed songs (new path, title...) in place of their old entries in the queue.
     */
    public void updateSongs(List<Song> songs) {
        // Only playingQueue sets changed; originalPlayingQueue holds the same songs, so it is
        // updated alongside. Duplicates are all replaced.
        boolean changed = false;
        for (Song song : songs) {
            for (int i = 0; i < playingQueue.size(); i++) {
                if (sameSong(playingQueue.get(i), song)) {
                    playingQueue.set(i, song);
                    changed = true;
                }
            }
            for (int i = 0; i < originalPlayingQueue.size(); i++) {
                if (sameSong(originalPlayingQueue.get(i), song)) {
                    originalPlayingQueue.set(i, song);
                }
            }
        }
        if (changed) {
            prepareNext();
            notifyChange(QUEUE_CHANGED);
            notifyChange(META_CHANGED);
        }
    }

    private static boolean sameSong(Song a, Song b) {
        // Database ids decide when both songs have one; otherwise equal paths do, so a song with
        // id 5 and path X matches a song without id at path X.
        if (a.getId() != null && b.getId() != null) {
            return a.getId().equals(b.getId());
        }
        return a.data != null && a.data.equals(b.data);
    }

    private static boolean matchesAny(Song song, List<Song> songs) {
        for (Song s : songs) {
            if (sameSong(song, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares identity, not equals; it finds the exact entry object after lists are copied or
     * reshuffled, which works because both queues share Song instances.
     */
    private static int indexOf(List<Song> songs, Song song) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) == song) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the song at current to the front and shuffles the others behind it.
     */
    private static void shuffle(List<Song> songs, int current) {
        // An out-of-range index, such as -1 with no current song, shuffles the whole list.
        if (current >= 0 && current < songs.size()) {
            Song song = songs.remove(current);
            Collections.shuffle(songs);
            songs.add(0, song);
        } else {
            Collections.shuffle(songs);
        }
    }

    // ---------------------------------------------------------------- playback

    public void playSongAt(int position) {
        if (position < 0 || position >= playingQueue.size()) {
            return;
        }
        // Saves the outgoing song's place before the new song loads.
        savePlayedPosition();
        if (openTrackAndPrepareNextAt(position)) {
            play();
        } else {
            AppUtils.showMessage(this, R.string.unplayable_file);
        }
    }

    /**
     * Makes position the current song and loads it (at its saved position when "remember
     * position" is on), chaining the next one.
     */
    private boolean openTrackAndPrepareNextAt(int position) {
        if (position < 0 || position >= playingQueue.size()) {
            return false;
        }
        // Cancels a fade scheduled for the song being replaced.
        uiHandler.removeCallbacks(fadeOutRunnable);
        this.position = position;
        Song song = playingQueue.get(position);
        // A null path counts as unplayable. position has already moved, so a failed open leaves
        // position on that song, and META_CHANGED is still sent.
        boolean prepared = song.data != null && playback.setSong(song.data);
        if (prepared) {
            postState(PlayerState.PREPARED);
            // The play is counted later, by the first successful start in play().
            playNotCounted = true;
            if (AppPreferences.getSavePlayedSong(this)) {
                long saved = getDaoHelper() != null ? getDaoHelper().getPlayedPosition(song) : 0;
                // Resumes only inside the song: a saved 120000 in a 180000 ms song seeks there,
                // while 0 or anything at or past the end starts from the beginning. Finished songs
                // save 0, so they start over next time.
                if (saved > 0 && saved < playback.duration()) {
                    playback.seek((int) saved);
                }
            }
            prepareNext();
        }
        notifyChange(META_CHANGED);
        return prepared;
    }

    private void prepareNext() {
        // Nothing can be chained before a song is loaded.
        if (!playback.isInitialized()) {
            return;
        }
        nextPosition = getNextPosition(false);
        // The same index is chained only in repeat-one; otherwise staying put means the queue's
        // end with repeat off, so null clears the chain and the engine reports onTrackEnded.
        // Example: 3 songs, position 2, repeat off gives next 2, equal to position, so null.
        if (nextPosition != position || repeatMode == REPEAT_MODE_THIS) {
            playback.setNextSong(playingQueue.get(nextPosition).data);
        } else {
            playback.setNextSong(null);
        }
    }

    public void play() {
        // No-op when already playing or when there is no current song.
        if (playback.isPlaying() || position < 0 || position >= playingQueue.size()) {
            return;
        }
        // With no song loaded (say a failed restore), the current song is reopened through
        // playSongAt, which calls play again once it has loaded.
        if (!playback.isInitialized()) {
            if (position >= 0 && position < playingQueue.size()) {
                playSongAt(position);
            }
            return;
        }
        // Only the first successful start after a load counts in History, so pausing and resuming
        // never counts the song twice.
        if (playback.start()) {
            if (playNotCounted) {
                playNotCounted = false;
                addToHistory(getCurrentSong());
            }
            scheduleFadeOut();
            postState(PlayerState.STARTED);
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    public void pause() {
        // The timer is cancelled even when the engine was not playing.
        uiHandler.removeCallbacks(fadeOutRunnable);
        if (playback.isPlaying()) {
            playback.pause();
            // Saving on each pause keeps the place if the service is later killed while paused.
            savePlayedPosition();
            postState(PlayerState.PAUSED);
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    public void playNextSong(boolean force) {
        playSongAt(getNextPosition(force));
    }

    public void playPreviousSong(boolean force) {
        playSongAt(getPreviousPosition(force));
    }

    /**
     * Rewind: restarts the song once it has played a while, else goes to the previous one.
     */
    private void back() {
        // Example: 5 s into a song restarts it; 2 s in goes to the previous song.
        if (getSongProgressMillis() > REWIND_RESTART_MS) {
            seek(0);
        } else {
            playPreviousSong(true);
        }
    }

    public int seek(int millis) {
        int result = playback.seek(millis);
        // Rescheduled because the time left has changed; while paused scheduleFadeOut only cancels
        // the timer.
        scheduleFadeOut();
        return result;
    }

    /**
     * With fading on, the engine fades the song out over its last seconds.
     */
    private void scheduleFadeOut() {
        uiHandler.removeCallbacks(fadeOutRunnable);
        if (playback.isPlaying()) {
            // Example: duration 200000 and position 60000 give 200000 − 60000 − 5000 = 135000 ms
            // until the fade; with 5 s or less left, no fade is scheduled.
            int left = playback.duration() - playback.position() - FADE_OUT_MS;
            if (left > 0) {
                uiHandler.postDelayed(fadeOutRunnable, left);
            }
        }
    }

    /**
     * Next position; force (a skip) wraps and leaves the song even in repeat-one, while the end
     * of a song follows the repeat mode.
     */
    private int getNextPosition(boolean force) {
        // With 4 songs at position 3: repeat-all gives 0; repeat-one gives 0 when forced and 3
        // when not; repeat off gives 3, which prepareNext treats as the end, and a forced skip
        // there restarts the last song through playSongAt.
        int next = position + 1;
        switch (repeatMode) {
            case REPEAT_MODE_ALL:
                if (isLastTrack()) {
                    next = 0;
                }
                break;
            case REPEAT_MODE_THIS:
                if (force) {
                    if (isLastTrack()) {
                        next = 0;
                    }
                } else {
                    next = position;
                }
                break;
            default:
                if (isLastTrack()) {
                    next = position;
                }
                break;
        }
        return next;
    }

    private int getPreviousPosition(boolean force) {
        // At position 0, repeat-all or a forced repeat-one wraps to the last index, while repeat
        // off stays at 0; repeat-one unforced stays on the current song.
        int previous = position - 1;
        switch (repeatMode) {
            case REPEAT_MODE_ALL:
                if (previous < 0) {
                    previous = playingQueue.size() - 1;
                }
                break;
            case REPEAT_MODE_THIS:
                if (force) {
                    if (previous < 0) {
                        previous = playingQueue.size() - 1;
                    }
                } else {
                    previous = position;
                }
                break;
            default:
                if (previous < 0) {
                    previous = 0;
                }
                break;
        }
        return previous;
    }

    @Override
    public void onTrackWentToNext() {
        // Gapless: the chained song already plays.
        savePlayedPosition(getCurrentSong(), 0);
        // nextPosition is still valid because every queue and mode change calls prepareNext;
        // history is counted here directly since play() is not called for a chained song.
        position = nextPosition;
        addToHistory(getCurrentSong());
        prepareNext();
        scheduleFadeOut();
        postState(PlayerState.STARTED);
        notifyChange(META_CHANGED);
    }

    @Override
    public void onTrackEnded() {
        savePlayedPosition(getCurrentSong(), 0);
        // Repeat-one reaches the else branch with the same position, so the song reloads and
        // starts again.
        if (repeatMode == REPEAT_MODE_NONE && isLastTrack()) {
            // End of the queue: stop at the start of the last song.
            playback.seek(0);
            postState(PlayerState.COMPLETED);
            notifyChange(PLAY_STATE_CHANGED);
        } else if (openTrackAndPrepareNextAt(getNextPosition(false))) {
            play();
        }
    }

    // ---------------------------------------------------------------- modes

    public void setShuffleMode(int mode) {
        Song current = getCurrentSong();
        // Turning shuffle on moves the current song to the front at position 0, and asking again
        // reshuffles; turning it off restores the original order and finds the current song there
        // by identity, -1 when there is none.
        if (mode == SHUFFLE_MODE_SHUFFLE) {
            shuffleMode = SHUFFLE_MODE_SHUFFLE;
            shuffle(playingQueue, position);
            position = playingQueue.isEmpty() ? -1 : 0;
        } else {
            shuffleMode = SHUFFLE_MODE_NONE;
            playingQueue = new ArrayList<>(originalPlayingQueue);
            position = indexOf(playingQueue, current);
        }
        SharedPreference.setInt(this, PREF_SHUFFLE_MODE, shuffleMode);
        prepareNext();
        notifyChange(SHUFFLE_MODE_CHANGED);
        notifyChange(QUEUE_CHANGED);
    }

    public void toggleShuffleMode() {
        setShuffleMode(shuffleMode == SHUFFLE_MODE_NONE ? SHUFFLE_MODE_SHUFFLE : SHUFFLE_MODE_NONE);
    }

    /**
     * off -> all -> one -> off
     */
    public void cycleRepeatMode() {
        // Example: one (2) becomes (2 + 1) % 3 = 0, off.
        repeatMode = (repeatMode + 1) % 3;
        SharedPreference.setInt(this, PREF_REPEAT_MODE, repeatMode);
        prepareNext();
        notifyChange(REPEAT_MODE_CHANGED);
    }

    // ---------------------------------------------------------------- state

    public boolean isPlaying() {
        return playback != null && playback.isPlaying();
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getSongProgressMillis() {
        return playback.position();
    }

    public int getSongDurationMillis() {
        return playback.duration();
    }

    public int getQueuePosition() {
        return position;
    }

    /**
     * Returns the service's own list; changing it changes the queue without any broadcast or
     * rechaining.
     */
    public List<Song> getPlayingQueue() {
        return playingQueue;
    }

    public boolean isLastTrack() {
        // An empty queue with position -1 equals size − 1 = -1, so this answers true.
        return position == playingQueue.size() - 1;
    }

    /**
     * The song at the queue position, or an empty Song (cursorId -1) when there is none.
     */
    public Song getCurrentSong() {
        if (position >= 0 && position < playingQueue.size()) {
            return playingQueue.get(position);
        }
        // A new object on each call, so identity lookups with it never match a queue entry.
        return new Song();
    }

    /**
     * Runs r on the main thread (widgets load covers with Glide, which needs it).
     */
    public void runOnUiThread(Runnable r) {
        uiHandler.post(r);
    }

    // ---------------------------------------------------------------- history, positions

    private static GreenDAOHelper getDaoHelper() {
        return DatabaseManager.getInstance().getDaoHelper();
    }

    private void addToHistory(Song song) {
        // Songs without a database id are not recorded.
        if (getDaoHelper() != null && song.getId() != null) {
            getDaoHelper().saveSongToHistory(song);
        }
    }

    private void savePlayedPosition() {
        // Only a loaded song has a meaningful engine position.
        if (playback.isInitialized()) {
            savePlayedPosition(getCurrentSong(), playback.position());
        }
    }

    private void savePlayedPosition(Song song, long millis) {
        // Nothing is stored while "remember position" is off, for songs without an id, or for
        // negative times.
        if (AppPreferences.getSavePlayedSong(this) && getDaoHelper() != null && song.getId() != null && millis >= 0) {
            getDaoHelper().savePlayedPosition(song, millis);
        }
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Tells the mini player and the cover page (EventBus subscribers) the engine's new state.
     */
    private static void postState(PlayerState state) {
        EventBus.getDefault().post(new StateHolder(state));
    }

    /**
     * Sends what as a global broadcast and updates the saved song, the notification and the
     * widgets.
     */
    private void notifyChange(String what) {
        // The extras always describe the current song, whatever changed, or the empty Song when
        // there is none.
        Song song = getCurrentSong();
        Intent intent = new Intent(what);
        intent.setPackage(getPackageName());
        intent.putExtra("id", song.cursorId);
        intent.putExtra("track", song.title);
        intent.putExtra("artist", song.artistName);
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);

        // Saved only for a real current song, so an emptied queue does not overwrite the last song
        // kept for restoreCurrentSong.
        if (META_CHANGED.equals(what) && position >= 0 && position < playingQueue.size()) {
            AppPreferences.setCurrentSong(this, song);
        }
        // The notification follows song and play-state changes only, while widgets are redrawn for
        // every change.
        if (META_CHANGED.equals(what) || PLAY_STATE_CHANGED.equals(what)) {
            updateNotification();
        }
        updateWidgets();
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // No current song removes both the foreground state and the notification.
        if (position < 0 || position >= playingQueue.size()) {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
            notificationShown = false;
            return;
        }
        // Playing keeps the service in foreground; paused drops foreground but keeps a
        // notification only if one was shown before, so a service that never played shows none.
        if (isPlaying()) {
            startForeground(NOTIFICATION_ID, buildNotification());
            notificationShown = true;
        } else if (notificationShown) {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created once, on API 26+, at low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        Song song = getCurrentSong();
        boolean playing = isPlaying();
        Intent openApp = new Intent(this, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Swiping the notification away sends ACTION_QUIT, which is possible only while it is not
        // ongoing, that is while paused.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(song.cursorId != -1 ? song.title : getString(R.string.playback_no_song))
                .setContentText(song.artistName)
                .setContentIntent(PendingIntent.getActivity(this, 0, openApp, pendingFlags()))
                .setDeleteIntent(serviceIntent(ACTION_QUIT))
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_notification_prev, getString(R.string.playback_action_previous), serviceIntent(ACTION_REWIND))
                .addAction(playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.playback_action_pause : R.string.playback_action_play),
                        serviceIntent(ACTION_TOGGLE_PAUSE))
                .addAction(R.drawable.ic_notification_next, getString(R.string.playback_action_next), serviceIntent(ACTION_SKIP))
                .addAction(R.drawable.ic_notification_close, getString(R.string.playback_action_quit), serviceIntent(ACTION_QUIT))
                .build();
    }

    private PendingIntent serviceIntent(String action) {
        Intent intent = new Intent(this, MusicService.class).setAction(action);
        // All service intents share request code 0; they differ by action, so each still gets its
        // own PendingIntent.
        return PendingIntent.getService(this, 0, intent, pendingFlags());
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE is used from API 23; FLAG_UPDATE_CURRENT keeps an existing PendingIntent
        // and replaces its extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // ---------------------------------------------------------------- widgets

    /**
     * Redraws every home-screen widget with the current state.
     */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        for (BaseAppWidget widget : BaseAppWidget.getWidgets()) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(this, widget.getClass()));
            // Only widget classes with placed instances are redrawn.
            if (ids != null && ids.length > 0) {
                widget.updateWidget(this, ids);
            }
        }
    }

    /**
     * Redraws the widget called name (the appwidgetupdate broadcast of its dialog).
     */
    private void updateWidget(String name, int[] ids) {
        for (BaseAppWidget widget : BaseAppWidget.getWidgets()) {
            // A missing name extra matches no widget.
            if (widget.getWidgetName().equals(name)) {
                widget.updateWidget(this, ids);
            }
        }
    }
}
