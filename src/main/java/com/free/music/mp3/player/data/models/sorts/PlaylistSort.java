/*
 * Playlist sort options by name, date added or date modified, each with a getValue string.
 */
package com.free.music.mp3.player.data.models.sorts;

public enum PlaylistSort {
    NAME("Name"),
    DATE_ADDED("DateAdded"),
    DATE_MODIFIED("DateModified");
    protected String value;

    public String getValue() {
        return value;
    }

    PlaylistSort(String v) {
        value = v;
    }


}
