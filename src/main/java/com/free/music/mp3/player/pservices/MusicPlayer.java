/*
 * Implements PlaybackEngine on a current MediaPlayer plus an optional prepared next player.
 * setSong prepares the current player synchronously and drops any chained next player. When
 * gapless playback is enabled, setNextSong prepares a second player on the same audio session and
 * chains it with setNextMediaPlayer. onCompletion then makes that player current and reports
 * onTrackWentToNext, or reports onTrackEnded when none was chained. If the fade preference is on
 * and the track is longer than ten seconds, start and fadeOut run a timer that steps the volume
 * over 50 ticks. fadeIn, fadeOut, release and every timer tick synchronize on the instance.
 */
package com.free.music.mp3.player.pservices;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.playback.PlaybackEngine;
import com.free.music.mp3.player.pservices.preferences.PlayerSettings;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback implementation backed by Android's MediaPlayer, with optional
 * gapless playback through a prepared next player and volume fading.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, PlaybackEngine {

    public static final String TAG = MusicPlayer.class.getSimpleName();

    private Context context;

    /**
     * The object in this field is replaced on error and on gapless hand-off.
     */
    private MediaPlayer player = new MediaPlayer();

    /**
     * Prepared follower chained to player; null when gapless is off, no next song is set, or
     * preparation failed.
     */
    private MediaPlayer nextPlayer;

    private PlaybackEngine.PlaybackCallback callback;

    /**
     * True only while player holds a prepared source; duration and position return -1 while it is
     * false.
     */
    private boolean isPrepared = false;

    public MusicPlayer(Context c) {
        context = c;
        // A partial wake lock keeps the CPU running during playback with the screen off; this
        // needs the WAKE_LOCK permission.
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public boolean setSong(String path) {
        // Cleared first so isInitialized reads false while the blocking prepare below runs.
        isPrepared = false;
        isPrepared = setDataSource(player, path);
        if (isPrepared) {
            // A new current song drops any next player chained to the previous one.
            setNextSong(null);
        }
        return isPrepared;
    }

    private boolean setDataSource(MediaPlayer player, String path) {
        if (context == null) {
            return false;
        }
        try {
            // reset returns the player to the idle state that setDataSource requires.
            player.reset();
            player.setOnPreparedListener(null);
            if (path.startsWith("content://")) {
                player.setDataSource(context, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Blocking prepare; any failure, such as a bad path, returns false before listeners
            // are set or the effect broadcast is sent.
            player.prepare();
        } catch (Exception e) {
            return false;
        }
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        // Announces the audio session so audio effect apps can attach to it; the id used is always
        // the current player's, including when preparing nextPlayer.
        final Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);
        return true;
    }

    @Override
    public void setNextSong(String path) {
        if (context == null) {
            return;
        }
        try {
            // Unchains any earlier follower before it is released below; an IllegalStateException
            // means player cannot be chained now, so nothing more is done.
            player.setNextMediaPlayer(null);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Next media player is current one, continuing");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Media player not initialized!");
            return;
        }
        if (nextPlayer != null) {
            nextPlayer.release();
            nextPlayer = null;
        }
        if (path == null) {
            return;
        }
        // With gapless off, the old follower has still been released above, but no new one is
        // made.
        if (!PlayerSettings.getInstance(context).isGaplessPlayback()) {
            return;
        }
        nextPlayer = new MediaPlayer();
        nextPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // Sharing the session id keeps audio effects applied across the hand-off.
        nextPlayer.setAudioSessionId(getAudioSessionId());
        if (setDataSource(nextPlayer, path)) {
            try {
                player.setNextMediaPlayer(nextPlayer);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e(TAG, "setNextDataSource: setNextMediaPlayer()", e);
                if (nextPlayer != null) {
                    nextPlayer.release();
                    nextPlayer = null;
                }
            }
        } else {
            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }
        }
    }

    @Override
    public void setCallback(PlaybackEngine.PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isInitialized() {
        return isPrepared;
    }

    @Override
    public boolean start() {
        try {
            player.start();
            // fadeIn returns at once when fading is off or the track lasts 10 seconds or less,
            // leaving the volume as it was.
            fadeIn();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void resetPlayer() {
        player.reset();
        isPrepared = false;
    }

    @Override
    public synchronized void release() {
        // A fade still running would keep ticking on the released player.
        if (fadeTimer != null) fadeTimer.cancel();
        resetPlayer();
        player.release();
        if (nextPlayer != null) nextPlayer.release();
    }

    @Override
    public boolean pause() {
        try {
            player.pause();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        // Checks isPrepared first, so an unprepared player is reported as stopped without being
        // queried.
        return isPrepared && player.isPlaying();
    }

    @Override
    public int duration() {
        if (!isPrepared) {
            return -1;
        }
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int position() {
        if (!isPrepared) {
            return -1;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public int seek(int whereto) {
        try {
            player.seekTo(whereto);
            // Returns the requested position, not the position actually reached.
            return whereto;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public boolean setVolume(float vol) {
        try {
            player.setVolume(vol, vol);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * Level applied on the next fade tick, moving between 0 and 1.
     */
    private float volume = 0;

    //  FADING!

    private Timer fadeTimer;
    /**
     * Current fade task; each tick compares itself with this field to detect that a newer fade
     * replaced it.
     */
    private TimerTask fadeTask;

    public synchronized void fadeIn() {

        if (!AppPreferences.getFadeVolume(context)) {
            return;
        }

        // getDuration is in milliseconds, so only tracks longer than 10 seconds fade.
        if (player.getDuration() > 10000) { //10 giay

            volume = 0;
            // Silent from the start, so the song does not begin at full volume before the first
            // tick.
            player.setVolume(0, 0);

            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }

            fadeTimer = new Timer(true);
            int numStep = 50;
            // Example: 0.02 per tick, one tick every 100 ms after a 100 ms delay, so the level
            // climbs 0, 0.02, 0.04 and reaches 1 after about 50 ticks, roughly five seconds.
            final float fadeStep = (1.0f / numStep);
            if (fadeTask != null) {
                fadeTask.cancel();
            }
            fadeTask = new TimerTask() {
                @Override
                public void run() {
                    // A tick that waited while a newer fade replaced this one does nothing.
                    synchronized (MusicPlayer.this) {
                        if (fadeTask != this) return;
                        increaseVolume(fadeStep);

                        Log.i("AAAAAAAAAA", "VOLUMN: " + volume);

                        // The level applied on this last tick is one step below volume, because
                        // increaseVolume applies before stepping.
                        if (volume >= 1) {
                            fadeTimer.cancel();
                            fadeTimer.purge();
                            fadeTask.cancel();
                        }
                    }
                }
            };
            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    @Override
    public synchronized void fadeOut() {

        if (!AppPreferences.getFadeVolume(context)) {
            return;
        }

        if (player.getDuration() > 10000) { //10 giay
            // Always starts from full level, whatever the player's volume was.
            volume = 1;

            int numStep = 50;
            final float fadeStep = (1.0f / numStep);

            if (fadeTimer != null) {
                fadeTimer.cancel();
                fadeTimer.purge();
            }
            fadeTimer = new Timer(true);

            if (fadeTask != null) {
                fadeTask.cancel();
            }

            fadeTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (MusicPlayer.this) {
                        if (fadeTask != this) return;
                        decreaseVolume(fadeStep);
                        // After about 50 ticks the level reaches 0, and the player is put straight
                        // back to full volume.
                        if (volume <= 0) {
                            fadeTimer.cancel();
                            fadeTimer.purge();
                            fadeTask.cancel();
                            volume = 1;
                            //reset volume
                            player.setVolume(volume, volume);
                        }
                    }
                }
            };
            fadeTimer.schedule(fadeTask, 100, 100);
        }
    }

    /**
     * Applies the current level, then steps it, so each tick sets the value reached on the
     * previous tick.
     */
    private void increaseVolume(float step) {
        try {
            player.setVolume(volume, volume);
            volume += step;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void decreaseVolume(float step) {
        try {
            player.setVolume(volume, volume);
            volume -= step;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The failed player is released and replaced by a fresh idle one; isPrepared stays false
        // until setSong succeeds again.
        isPrepared = false;
        player.release();
        player = new MediaPlayer();
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        if (context != null) AppUtils.showMessage(context, R.string.unplayable_file);

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Hand-off happens only when the finishing player is the current one and a follower
        // exists; otherwise, including completion of a player no longer current, the track is
        // reported as ended.
        if (mp == player && nextPlayer != null) {
            isPrepared = false;
            player.release();
            // player was already chained to nextPlayer, so playback has moved on; here the
            // follower just becomes the current reference.
            player = nextPlayer;
            isPrepared = true;
            nextPlayer = null;
            if (callback != null) callback.onTrackWentToNext();
        } else {
            if (callback != null) callback.onTrackEnded();
        }
    }
}
