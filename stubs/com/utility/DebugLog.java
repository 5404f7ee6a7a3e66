/*
 * Stand-in for the maker's utility library (com.utility), which no registry serves:
 * writes debug and error lines to the Android log.
 */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "MusicPlayer";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void loge(Object value) {
        Log.e(TAG, String.valueOf(value));
    }
}
