/*
 * The five lifecycle steps LifecycleDispatcher forwards; there is no create step.
 */
package com.free.music.mp3.player.ui.base.lifecycle;

/**
 * Activity lifecycle steps relayed to the views registered with BaseActivity.
 */
public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
