/*
 * Holds one album's name, artist, track count and artwork URI as plain fields. Only the track
 * count has a setter, so it is the one value that can change after construction; the constructor
 * fixes the rest.
 */
package com.free.music.mp3.player.data.models;

import android.net.Uri;

/**
 * An album grouped in memory from the songs (MediaListBuilder). Its id is not kept: the artwork
 * URI made from it is.
 */
public class Album {
    private String albumName;
    private String artistName;
    private int noOfTracks;
    private Uri albumArtUri;

    public Album(long albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }
}
