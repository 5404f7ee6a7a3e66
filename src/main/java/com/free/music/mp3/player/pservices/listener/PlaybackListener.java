/*
 * Callbacks that BaseActivity2 fans out to: two for the service binding, and one for each of the
 * six playback and library broadcasts.
 */
package com.free.music.mp3.player.pservices.listener;

/**
 * Told about MusicService's connection and its broadcasts (see BaseActivity2).
 */
public interface PlaybackListener {
    void onServiceConnected();

    void onServiceDisconnected();

    void onQueueChanged();

    void onPlayingMetaChanged();

    void onPlayStateChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();

    void onMediaStoreChanged();
}
