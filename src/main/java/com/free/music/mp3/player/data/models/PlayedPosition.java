/*
 * Holds one row of the PLAYED_POSITION table, linking a song id to a stored playback position;
 * PlayedPositionDao reads and writes it.
 */
package com.free.music.mp3.player.data.models;

/**
 * The position a song was left at (greenDAO entity PLAYED_POSITION, schema version 2), used when
 * the "remember played position" setting is on.
 */
public class PlayedPosition {
    /**
     * Null before insert; filled from the new row id afterwards.
     */
    private Long id;
    private Long songId;
    /**
     * Stored in a NOT NULL column, so a new object starts at 0 until set.
     */
    private long position;

    public PlayedPosition() {
    }

    public PlayedPosition(Long id, Long songId, long position) {
        this.id = id;
        this.songId = songId;
        this.position = position;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
