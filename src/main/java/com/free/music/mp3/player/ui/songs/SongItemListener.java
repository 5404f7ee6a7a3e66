/*
 * Callbacks SongAdapter fires from a row tap or a menu-button tap. Each passes the song and the
 * row's current adapter position.
 */
package com.free.music.mp3.player.ui.songs;

import android.view.View;

import com.free.music.mp3.player.data.models.Song;

/**
 * Row callbacks of SongAdapter: a tap on the row and a tap on its menu button.
 */
public interface SongItemListener {
    void onSongClick(Song song, int position);

    void onSongMenuClick(View view, Song song, int position);
}
