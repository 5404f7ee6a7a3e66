/*
 * Fetches the most-played song list from the DAO helper and caps it at MAX_SONGS entries, keeping
 * the order the DAO returns.
 */
package com.free.music.mp3.player.pservices.loaders;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;

import java.util.List;

/**
 * The built-in "most played" list: played songs by play count (History), the most played first.
 */
public class MostPlayedSongsLoader {

    private static final int MAX_SONGS = 50;

    public static List<Song> getMostPlayedSongs(Context context) {
        List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getMostPlayedSongList();
        // A longer list is cut to its first 50 entries as a subList view of the DAO's list. A
        // shorter list is returned as it is.
        return songs.size() > MAX_SONGS ? songs.subList(0, MAX_SONGS) : songs;
    }
}
