/*
 * Holds one row of the table that links a song to a playlist; SongDao._queryPlaylist_SongList
 * joins on songId and filters on playlistId to list a playlist's songs.
 */
package com.free.music.mp3.player.data.models;

/**
 * One song in one playlist (greenDAO entity JOIN_SONG_WITH_PLAY_LIST).
 */
public class JoinSongWithPlayList {
    /**
     * The link row's own id, null before insertion; the link itself is the songId and playlistId
     * pair.
     */
    private Long id;
    private Long songId;
    private Long playlistId;

    public JoinSongWithPlayList() {
    }

    public JoinSongWithPlayList(Long id, Long songId, Long playlistId) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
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

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }
}
