/*
 * Process-wide singleton that reads the audio engine's settings from SharedPreference, using the
 * application context it captured on the first call.
 */
package com.free.music.mp3.player.pservices.preferences;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Settings of the audio engine.
 */
public class PlayerSettings {

    private static final String KEY_GAPLESS_PLAYBACK = "com.free.music.mp3.player.mp3.mp3playerproGAPLESS_PLAYBACK";

    private static PlayerSettings instance;

    private final Context context;

    private PlayerSettings(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    /**
     * When on, the next song is prepared and chained so that it starts with no gap.
     */
    public boolean isGaplessPlayback() {
        // Off by default when the key has never been saved.
        return SharedPreference.getBoolean(context, KEY_GAPLESS_PLAYBACK, false);
    }
}
