/*
 * Holds one row of the SONG table and doubles as the in-memory song object; its public fields can
 * be read directly as well as through getters and setters over the same state. SongDao builds
 * instances with the fourteen-argument constructor in column order and writes them back through
 * the getters. The eleven-argument constructor takes the tag and media values only.
 */
package com.free.music.mp3.player.data.models;

import java.io.File;

/**
 * A song of the library (greenDAO entity SONG). cursorId is the MediaStore id; -1 marks "no song".
 * Plain fields so that Gson can store it (AppPreferences.setCurrentSong).
 */
public class Song {
    /**
     * Database row id, null until SongDao inserts the song; unlike the other fields it is private
     * and read through getId.
     */
    private Long id;
    /**
     * The only field with a non-default start value, so a song built with the no-argument
     * constructor has cursorId -1 rather than 0.
     */
    public long cursorId = -1;
    public String title;
    public int track;
    public int year;
    public long duration;
    public String data;
    public long dateModified;
    public long albumId;
    public String albumName;
    public long artistId;
    public String artistName;
    /**
     * Boxed so it can be null: the FOLDER_ID column is nullable, and SongDao._queryFolder_SongList
     * matches songs by this value.
     */
    public Long folderId;
    /**
     * Stored as INTEGER 1 or 0 in the EXCLUDE column.
     */
    public boolean exclude;

    public Song() {
    }

    /**
     * The int arguments widen to the long fields; id, folderId and exclude keep their defaults of
     * null, null and false.
     */
    public Song(int cursorId, String title, int track, int year, long duration, String data, long dateModified,
                int albumId, String album, int artistId, String artist) {
        this.cursorId = cursorId;
        this.title = title;
        this.track = track;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = album;
        this.artistId = artistId;
        this.artistName = artist;
    }

    /**
     * Parameter order follows the SONG columns, the order SongDao.readEntity passes them in.
     */
    public Song(Long id, long cursorId, String title, int track, int year, long duration, String data,
                long dateModified, long albumId, String albumName, long artistId, String artistName,
                Long folderId, boolean exclude) {
        this.id = id;
        this.cursorId = cursorId;
        this.title = title;
        this.track = track;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
        this.folderId = folderId;
        this.exclude = exclude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCursorId() {
        return cursorId;
    }

    public void setCursorId(long cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The file name of data, e.g. "track.mp3" for "/sdcard/Music/track.mp3".
     */
    public String getNameFile() {
        // Returns null when data is null, and a path with no separator comes back whole; new File
        // here only parses the string and touches no file on disk.
        return data == null ? null : new File(data).getName();
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
