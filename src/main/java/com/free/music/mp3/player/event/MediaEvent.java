/*
 * Carries one EventType to EventBus subscribers, stamped with the creation time in milliseconds,
 * which setTimestamp may overwrite before the event is posted.
 */
package com.free.music.mp3.player.event;

/**
 * An EventBus message saying that part of the library or of the settings changed.
 */
public class MediaEvent {
    private EventType type;
    private long timestamp;

    public MediaEvent(EventType type) {
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    public EventType getType() {
        return type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
