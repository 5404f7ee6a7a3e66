/*
 * A single callback, with no arguments, for code that reacts once the lock screen is gone.
 */
package com.free.music.mp3.player.ui.lockscreen;

/**
 * Told when the lock screen is dismissed, by a swipe or by opening the app.
 */
public interface UnlockListener {
    void onUnlock();
}
