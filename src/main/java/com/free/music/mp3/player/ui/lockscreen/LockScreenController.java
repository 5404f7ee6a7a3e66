/*
 * Keeps at most one SCREEN_OFF receiver in a static field. enableLockscreen registers it and
 * disable removes it and stops LockScreenService; both go through unregister, which does nothing
 * when no receiver is held.
 */
package com.free.music.mp3.player.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.ContextCompat;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;

/**
 * Shows the lock screen player when the screen turns off while the lock screen setting is on.
 * SCREEN_OFF reaches only receivers registered in code, so the receiver lives on the application
 * context until disable.
 */
public class LockScreenController {
    private static BroadcastReceiver screenOffReceiver;

    public static void enableLockscreen(Context context) {
        // A second enable replaces the first receiver instead of adding another.
        unregister(context);
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The setting is read at each screen-off, so turning it off stops the lock screen
                // without removing the receiver.
                if (AppPreferences.getPlayLockscreen(context)) {
                    // ContextCompat picks startForegroundService or startService according to the
                    // API level.
                    ContextCompat.startForegroundService(context, new Intent(context, LockScreenService.class));
                }
            }
        };
        // The application context keeps the receiver alive after the calling activity or service
        // is gone.
        context.getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static void disable(Context context) {
        unregister(context);
        context.stopService(new Intent(context, LockScreenService.class));
    }

    private static void unregister(Context context) {
        if (screenOffReceiver != null) {
            // Cleared after unregistering so a second call does nothing instead of unregistering
            // the same receiver twice, which would throw.
            context.getApplicationContext().unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }
}
