/*
 * Holds one row of the HISTORY table as a mutable bean that HistoryDao fills from cursor rows and
 * binds into statements, one field per column.
 */
package com.free.music.mp3.player.data.models;

/**
 * The play history of one song (greenDAO entity HISTORY, schema version 2): when it was last
 * played and how many times.
 */
public class History {
    /**
     * Null until the row is inserted; HistoryDao.updateKeyAfterInsert then stores the new row id
     * here.
     */
    private Long id;
    private Long songId;
    private long timePlayed;
    private int playCount;

    public History() {
    }

    /**
     * Argument order matches the column order HistoryDao.readEntity reads.
     */
    public History(Long id, Long songId, long timePlayed, int playCount) {
        this.id = id;
        this.songId = songId;
        this.timePlayed = timePlayed;
        this.playCount = playCount;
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

    public long getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}
