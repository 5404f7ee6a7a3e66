/*
 * Wraps one PlayerState so MusicService can post engine state changes over EventBus; the state is
 * set once, at construction.
 */
package com.free.music.mp3.player.event;

import com.free.music.mp3.player.playback.state.PlayerState;

/**
 * An EventBus message carrying the player's new state.
 */
public class StateHolder {
    private PlayerState state;

    public StateHolder(PlayerState state) {
        this.state = state;
    }

    public PlayerState getState() {
        return state;
    }
}
