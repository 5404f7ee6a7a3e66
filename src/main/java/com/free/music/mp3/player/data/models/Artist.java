/*
 * Holds one artist's name, album count, track count and artwork URI. The two counts have setters
 * and can change after construction; the name and the URI are fixed by the constructor.
 */
package com.free.music.mp3.player.data.models;

import android.net.Uri;

/**
 * An artist grouped in memory from the songs (MediaListBuilder).
 */
public class Artist {
    private String artistName;
    private int noOfAlbums;
    private int noOfTracks;
    /**
     * Stored as passed; nothing here checks it for null.
     */
    private Uri artistArtUri;

    public Artist(String artistName, int noOfAlbums, int noOfTracks, Uri artistArtUri) {
        this.artistName = artistName;
        this.noOfAlbums = noOfAlbums;
        this.noOfTracks = noOfTracks;
        this.artistArtUri = artistArtUri;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getArtistArtUri() {
        return artistArtUri;
    }
}
