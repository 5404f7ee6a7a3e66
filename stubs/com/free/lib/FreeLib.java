/*
 * Stand-in for the maker's cross-promotion library (com.free.lib), which no registry serves.
 * Its prompt (other apps of the maker, rating) is not rebuilt: showPromptDialog shows nothing and
 * returns false, so the caller takes its own exit path.
 */
package com.free.lib;

import android.app.Activity;

public class FreeLib {
    private static boolean exitRequested;

    public static boolean showPromptDialog(Activity activity, int type, String[] links, String appName) {
        return false;
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void clearExitRequest(boolean requested) {
        exitRequested = requested;
    }
}
