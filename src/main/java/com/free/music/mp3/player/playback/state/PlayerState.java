package com.free.music.mp3.player.playback.state;

/**
 * States of the media player.
 */
public enum PlayerState {
    /**
     * The states are plain values. No transition order between them is enforced in this enum.
     */
    IDLE, RELEASE, ERROR, INITIALIZED, PREPARING, PREPARED,
    STARTED, PAUSED, STOPPED, COMPLETED
}
