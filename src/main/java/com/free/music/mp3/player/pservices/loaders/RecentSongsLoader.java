/*
 * Asks the DAO helper for every song sorted by SongSort.DATE_MODIFIED, with the flag false, and
 * keeps at most the first MAX_SONGS.
 */
package com.free.music.mp3.player.pservices.loaders;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;

import java.util.List;

/**
 * The built-in "recently added" list: the newest songs of the library, the newest first.
 */
public class RecentSongsLoader {

    private static final int MAX_SONGS = 50;

    public static List<Song> getRecentSongs(Context context) {
        // Every song is loaded and sorted before the cap applies, so the cost grows with the
        // library size, not with MAX_SONGS.
        List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongList(SongSort.DATE_MODIFIED, false);
        return songs.size() > MAX_SONGS ? songs.subList(0, MAX_SONGS) : songs;
    }
}
