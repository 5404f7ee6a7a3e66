/*
 * Contract between the service and its player. setSong loads the current track and setNextSong
 * chains the following one. The callback registered with setCallback then reports whether playback
 * handed over to the chained track or stopped at the end.
 */
package com.free.music.mp3.player.pservices.playback;

/**
 * The audio engine MusicService plays through (implemented by pservices.MusicPlayer).
 */
public interface PlaybackEngine {

    /**
     * Loads the song at path as the current track; false when it can't be played.
     */
    boolean setSong(String path);

    /**
     * Chains the song at path to play after the current one (gapless); null clears it.
     */
    void setNextSong(String path);

    /**
     * Only one callback is implied per engine; onTrackWentToNext and onTrackEnded are the two
     * outcomes a finished track can have.
     */
    void setCallback(PlaybackCallback callback);

    boolean isInitialized();

    boolean start();

    void release();

    boolean pause();

    boolean isPlaying();

    int duration();

    int position();

    /**
     * Returns an int, the position the engine reports after seeking.
     */
    int seek(int whereto);

    boolean setVolume(float vol);

    int getAudioSessionId();

    void fadeOut();

    interface PlaybackCallback {
        /**
         * The chained next track has taken over.
         */
        void onTrackWentToNext();

        /**
         * The current track ended with nothing chained after it.
         */
        void onTrackEnded();
    }
}
