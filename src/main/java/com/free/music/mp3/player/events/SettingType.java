/*
 * Names the kinds of setting change a SettingEvent can report; only one exists.
 */
package com.free.music.mp3.player.events;

/**
 * Which setting changed (see SettingEvent).
 */
public enum SettingType {
    BACKGROUND_CHANGED
}
