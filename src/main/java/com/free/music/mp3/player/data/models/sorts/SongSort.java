/*
 * Song sort options, each holding a fixed string returned by getValue; HIDE_DURATION carries the
 * string HideByDuration.
 */
package com.free.music.mp3.player.data.models.sorts;

public enum SongSort {
    NAME("Name"),
    ALBUM("Album"),
    ARTIST("Artist"),
    DURATION("Duration"),
    DATE_MODIFIED("DateModified"),
    HIDE_DURATION("HideByDuration");
    protected String value;

    public String getValue() {
        return value;
    }

    SongSort(String v) {
        value = v;
    }


}
