/*
 * Turns media button broadcasts into MusicService actions started with startForegroundService.
 * Most keys map straight to one command and act at once. The headset hook button is counted
 * instead: presses less than DOUBLE_CLICK milliseconds apart raise a counter, and a delayed
 * handler message later sends the command for the final count. A partial wake lock is held while
 * such a message waits and is released once none is queued. All click state is static, so every
 * receiver instance shares it.
 */
package com.free.music.mp3.player.pservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

/**
 * Used to control headset playback.
 * Single press: pause/resume
 * Double press: skip to next track
 * Triple press: rewind
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    public static final String TAG = "MediaButtonIntentReceiver";

    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

    /**
     * Window in milliseconds for joining headset presses, and the delay before a one- or two-press
     * command is sent.
     */
    private static final int DOUBLE_CLICK = 600;

    /**
     * Created by the first delayed message and dropped once no click message is queued.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Presses in the current sequence; reset after a gap of at least DOUBLE_CLICK or when it
     * reaches three.
     */
    private static int clickCounter = 0;

    /**
     * Event time of the last headset press, in the uptime milliseconds that KeyEvent.getEventTime
     * reports.
     */
    private static long lastClickTime = 0;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    String command = null;
                    // arg1 holds the press count captured when the message was made; a count
                    // outside one to three sends nothing.
                    switch (msg.arg1) {
                        case 1:
                            command = MusicService.ACTION_TOGGLE_PAUSE;
                            break;
                        case 2:
                            command = MusicService.ACTION_SKIP;
                            break;
                        case 3:
                            command = MusicService.ACTION_REWIND;
                            break;
                    }
                    if (command != null) {
                        Context context = (Context) msg.obj;
                        sendServiceCommand(context, command);
                    }
                    break;
            }
            // Runs after every message, so the wake lock is dropped once no click timeout is still
            // queued.
            releaseWakeLockIfIdle();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast applies only to ordered broadcasts; when the key was handled,
        // lower-priority receivers do not get it.
        if (handleMediaKeyEvent(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Returns true only for the first ACTION_DOWN of a mapped key; key-up events, repeats,
     * unmapped keys and other actions return false.
     */
    public static boolean handleMediaKeyEvent(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return false;
            int keycode = event.getKeyCode();
            int keyAction = event.getAction();
            long eventtime = event.getEventTime();

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = MusicService.ACTION_STOP;
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = MusicService.ACTION_TOGGLE_PAUSE;
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = MusicService.ACTION_SKIP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = MusicService.ACTION_REWIND;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = MusicService.ACTION_PLAY;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Pauses unless the sender reports the player as not playing
                    boolean playing = intent.getBooleanExtra("state", true);
                    command = playing ? MusicService.ACTION_PAUSE : MusicService.ACTION_PLAY;
                    break;
            }
            if (command != null) {
                if (keyAction == KeyEvent.ACTION_DOWN) {

                    if (event.getRepeatCount() == 0) {
                        // Only the first event of a sequence counts, not the repeat events
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: presses at 1000 and 1400 ms give a count of 2; a press at
                            // 2100 ms, 700 ms later, restarts the count at 1.
                            if (eventtime - lastClickTime >= DOUBLE_CLICK) {
                                clickCounter = 0;
                            }

                            clickCounter++;
                            // Each press cancels the queued message, so only the last press of a
                            // sequence sends a command, carrying the latest count.
                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);

                            Message msg = mHandler
                                    .obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, clickCounter, 0, context);

                            // A third press sends rewind at once and restarts counting; one or two
                            // presses wait DOUBLE_CLICK for a further press.
                            long delay = clickCounter < 3 ? DOUBLE_CLICK : 0;
                            if (clickCounter >= 3) {
                                clickCounter = 0;
                            }
                            lastClickTime = eventtime;
                            // Example: one press queues count 1 for 600 ms; a second press 300 ms
                            // later replaces it with count 2, sent as skip 600 ms after that.
                            sendDelayedMessage(context, msg, delay);
                        } else {
                            sendServiceCommand(context, command);
                        }
                        return true;
                    }
                }

            }
            return false;
        }
        return false;
    }

    private static void sendServiceCommand(Context context, String command) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(command);
        // startForegroundService lets the command start the service from the background on Android
        // O and later, where the service must then call startForeground.
        ContextCompat.startForegroundService(context, intent);
    }

    @SuppressLint("InvalidWakeLockTag")
    private static void sendDelayedMessage(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Phonograph headset button");
            // Not reference counted, so a single release drops it however many acquires came
            // before.
            wakeLock.setReferenceCounted(false);
        }
        // Each press re-arms a 10-second timeout, so the lock also expires on its own if no
        // message releases it.
        wakeLock.acquire(10000);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfIdle() {
        if (mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
