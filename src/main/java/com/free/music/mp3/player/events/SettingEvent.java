/*
 * Pairs a SettingType with a varargs array of values; subscribers read args by position and must
 * cast each element to the type that setting uses.
 */
package com.free.music.mp3.player.events;

/**
 * An EventBus message saying a setting changed; args carry the new value(s), e.g. the player
 * background's drawable id (Integer) for BACKGROUND_CHANGED.
 */
public class SettingEvent {
    private SettingType type;
    private Object[] args;

    public SettingEvent(SettingType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public SettingType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }
}
