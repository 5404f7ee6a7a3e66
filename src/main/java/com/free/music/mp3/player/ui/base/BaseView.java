package com.free.music.mp3.player.ui.base;

/**
 * Marker for the views a presenter talks to (activities and fragments).
 */
public interface BaseView {
}
