/*
 * Album sort options, each holding a fixed string returned by getValue.
 */
package com.free.music.mp3.player.data.models.sorts;

public enum AlbumSort {
    NAME("Name"),
    NO_OF_TRACKS("No_of_tracks");
    protected String value;

    public String getValue() {
        return value;
    }

    AlbumSort(String v) {
        value = v;
    }


}
