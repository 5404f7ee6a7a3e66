/*
 * Groups the one callback interface through which a player screen hears that playback, its modes,
 * the seek position or the queue changed.
 */
package com.free.music.mp3.player.pservices;

/**
 * Playback events as the player screen sees them.
 */
public class PlaybackEvents {

    public interface PlaybackListener {
        void onPlaybackStarted();

        void onPlaybackPaused();

        void onPlayStateChanged();

        void onRepeatChanged();

        void onShuffleChanged();

        void onSeekChanged();

        void onQueueChanged();

        void onPlaybackStopped();
    }
}
