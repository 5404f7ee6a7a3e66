/*
 * Reads and writes app settings as static calls on SharedPreference, each setting under its own
 * fixed key with a default returned when nothing is stored. The getter and setter of a pair use
 * the same key string, so changing one without the other breaks the round trip. Most values are
 * plain booleans, longs or enum names. Three are encoded: the tab list as Arrays.toString text
 * parsed back on read, the player background as a resource name mapped to and from an id, and the
 * current song as Gson JSON checked against the file system on read.
 */
package com.free.music.mp3.player.data.local.preferences;

import android.content.Context;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.AlbumSort;
import com.free.music.mp3.player.data.models.sorts.ArtistSort;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.Backgrounds;
import com.google.gson.GsonBuilder;
import com.utility.SharedPreference;

import java.io.File;
import java.util.Arrays;

public class AppPreferences {
    // Tabs shown on screen
    public static void setTabsShowed(Context context, Integer[] tabIds) {
        // Arrays.toString writes text such as [0, 2, 5]; getTabsShowed strips the brackets and
        // splits on commas, so this format and that parser must change together.
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproTAB_SHOWED", Arrays.toString(tabIds));
    }

    public static Integer[] getTabsShowed(Context context) {
        // With nothing saved, six tab ids, 0 through 5, are returned.
        String tabsShowedString = SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproTAB_SHOWED", "[0,1,2,3,4,5]");
        tabsShowedString = tabsShowedString.replace("[", "");
        tabsShowedString = tabsShowedString.replace("]", "");
        // Trace: [0, 2, 5] becomes 0, 2, 5, which splits into 0, space-2 and space-5, and trim
        // leaves 0, 2, 5. A saved empty array, [], leaves one empty item, which parseInt rejects
        // with NumberFormatException.
        String[] items = tabsShowedString.split(",");
        Integer[] tabsShowed = new Integer[items.length];
        for (int i = 0; i < tabsShowed.length; i++) {
            tabsShowed[i] = Integer.parseInt(items[i].trim());
        }
        // Sorted in place, so ids come back in ascending order whatever order they were saved in;
        // for example, [3, 1] reads as [1, 3].
        Arrays.sort(tabsShowed);
        return tabsShowed;
    }

    //First time app opened
    public static void setFirstAppOpened(Context context, boolean isFirstAppOpened) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproFIRST_APP_OPENED", isFirstAppOpened);
    }

    public static boolean getFirstAppOpened(Context context) {
        // Defaults to true, so a fresh install reads as a first open until the setter stores
        // false.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproFIRST_APP_OPENED", true);
    }

    // Sort order of songs, albums, artists and playlists
    public static void setSongSort(Context context, SongSort songSort) {
        // The stored text is parsed back with SongSort.valueOf, so it must match a constant's name
        // exactly.
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproSONG_SORT_BY", songSort.toString());
    }

    public static SongSort getSongSort(Context context) {
        // NAME is used when nothing is set; a stored value that matches no SongSort constant makes
        // valueOf throw IllegalArgumentException.
        return SongSort.valueOf(SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproSONG_SORT_BY", SongSort.NAME.toString()));
    }

    public static void setAlbumSort(Context context, AlbumSort albumSort) {
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproALBUM_SORT_BY", albumSort.toString());
    }

    public static AlbumSort getAlbumSort(Context context) {
        // Same scheme as getSongSort: the stored text must name an AlbumSort constant, with NAME
        // as the default.
        return AlbumSort.valueOf(SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproALBUM_SORT_BY", AlbumSort.NAME.toString()));
    }

    public static void setArtistSort(Context context, ArtistSort artistSort) {
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproARTIST_SORT_BY", artistSort.toString());
    }

    public static ArtistSort getArtistSort(Context context) {
        // Same as above for ArtistSort, defaulting to NAME.
        return ArtistSort.valueOf(SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproARTIST_SORT_BY", ArtistSort.NAME.toString()));
    }

    public static void setPlaylistSort(Context context, PlaylistSort playlistSort) {
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproPLAYLIST_SORT_BY", playlistSort.toString());
    }

    public static PlaylistSort getPlaylistSort(Context context) {
        // Same again for PlaylistSort, defaulting to NAME.
        return PlaylistSort.valueOf(SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproPLAYLIST_SORT_BY", PlaylistSort.NAME.toString()));
    }

    // Save song sort is ascending or not ascending
    public static void setSongSortAscending(Context context, boolean isAscending) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSONG_SORT_ASCENDING", isAscending);
    }

    public static boolean getSongSortAscending(Context context) {
        // Each of the four ascending flags defaults to true when unset.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSONG_SORT_ASCENDING", true);
    }

    // Save album sort is ascending or not ascending
    public static void setAlbumSortAscending(Context context, boolean isAscending) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproALBUM_SORT_ASCENDING", isAscending);
    }

    public static boolean getAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproALBUM_SORT_ASCENDING", true);
    }

    // Save artist sort is ascending or not ascending
    public static void setArtistSortAscending(Context context, boolean isAscending) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproARTIST_SORT_ASCENDING", isAscending);
    }

    public static boolean getArtistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproARTIST_SORT_ASCENDING", true);
    }

    // Save playlist sort is ascending or not ascending
    public static void setPlaylistSortAscending(Context context, boolean isAscending) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproPLAYLIST_SORT_ASCENDING", isAscending);
    }

    public static boolean getPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproPLAYLIST_SORT_ASCENDING", true);
    }

    public static int getPlayerBackground(Context context) {
        // The stored value is a resource name, bg14 when unset, which AppUtils.getResourceId turns
        // into an id; unlike a generated id, a name stays the same across builds.
        return AppUtils.getResourceId(SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproDEFAULT_BACKGROUND_PLAYING_PLAYER", "bg14"), context);
    }

    public static void setPlayerBackground(Context context, int backgroundRes) {
        // Searches Backgrounds.resIds for the id in order and saves the name at the same index of
        // Backgrounds.names, so the two arrays must stay parallel.
        for (int i = 0; i < Backgrounds.resIds.length; i++) {
            if (backgroundRes == Backgrounds.resIds[i]) {
                SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproDEFAULT_BACKGROUND_PLAYING_PLAYER", Backgrounds.names[i]);
                // Stops at the first match; an id found nowhere in resIds leaves the stored name
                // unchanged.
                break;
            }
        }
    }

    //Save timer song
    public static long getTimerSong(Context context) {
        // Returns 0 when no end time has been saved.
        return SharedPreference.getLong(context, "com.free.music.mp3.player.mp3.mp3playerproTIMER_SONG", 0L);
    }

    /**
     * Stores the value as given, with no check against the current time.
     */
    public static void setTimerSong(Context context, long endTime) {
        SharedPreference.setLong(context, "com.free.music.mp3.player.mp3.mp3playerproTIMER_SONG", endTime);
    }

    public static boolean getGridAlbum(Context context) {
        // The album list uses grid layout only after this has been set to true; the default is
        // false.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproGRID_ALBUM", false);
    }

    public static void setGridAlbum(Context context, boolean isGridLayout) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproGRID_ALBUM", isGridLayout);
    }

    /**
     * This toggle and the fade, shake and lock-screen toggles below all read back false until set.
     */
    public static void setHideSong(Context context, boolean isHide) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_HIDE_SONG", isHide);
    }

    public static boolean getHideSong(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_HIDE_SONG", false);
    }

    public static void setDurationHideSong(Context context, long durationHideSong) {
        SharedPreference.setLong(context, "com.free.music.mp3.player.mp3.mp3playerproDURATION_HIDE_SONG", durationHideSong);
    }

    public static long getDurationHideSong(Context context) {
        // Defaults to 3000 when no duration has been saved.
        return SharedPreference.getLong(context, "com.free.music.mp3.player.mp3.mp3playerproDURATION_HIDE_SONG", 3000L);
    }

    public static void setFadeVolume(Context context, boolean isFadeVolume) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_FADE_VOLUME", isFadeVolume);
    }

    public static boolean getFadeVolume(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_FADE_VOLUME", false);
    }

    public static void setShakeHand(Context context, boolean isShakeHand) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_SHAKE_HAND", isShakeHand);
    }

    public static boolean getShakeHand(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_SHAKE_HAND", false);
    }

    public static void setPlayLockscreen(Context context, boolean isPlayLockScreen) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_PLAY_LOCKSCREEN", isPlayLockScreen);
    }

    public static boolean getPlayLockscreen(Context context) {
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproON_OFF_PLAY_LOCKSCREEN", false);
    }

    public static boolean getSmartPlaylistShow(Context context) {
        // False when unset; hideSmartPlaylist and showSmartPlaylist below write false and true to
        // this same key.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSMART_PLAYLIST_SHOW", false);
    }

    public static void hideSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSMART_PLAYLIST_SHOW", false);
    }

    public static void showSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSMART_PLAYLIST_SHOW", true);
    }

    public static boolean getSavePlayedSong(Context context) {
        // Defaults to false when unset.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSAVE_PLAYED_SONG", false);
    }

    public static void setSavePlayedSong(Context context, boolean isSavePlayedSong) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproSAVE_PLAYED_SONG", isSavePlayedSong);
    }

    public static void setCurrentSong(Context context, Song song) {
        // getCurrentSong builds Gson through the same create() call, so both sides share one
        // configuration.
        SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproCURRENT_SONG", new GsonBuilder().create().toJson(song));
    }

    public static Song getCurrentSong(Context context) {
        // The null default marks that nothing was saved, which skips Gson and goes straight to the
        // player's current song.
        String jsonSongCurrent = SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproCURRENT_SONG", null);
        if (jsonSongCurrent != null) {
            // Gson throws JsonSyntaxException if the stored text is not valid JSON for Song.
            Song song = new GsonBuilder().create().fromJson(jsonSongCurrent, Song.class);
            // The saved song is kept only when its data path still exists as a file; if parsing
            // gave null or the file has since been deleted, MusicPlayer2.getCurrentSong is
            // returned instead.
            return (song == null || !new File(song.data).exists()) ? MusicPlayer2.getCurrentSong() : song;
        }
        return MusicPlayer2.getCurrentSong();
    }

    public static boolean getGridArtist(Context context) {
        // Like the album list, the artist list defaults to non-grid layout.
        return SharedPreference.getBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproGRID_ARTIST", false);
    }

    public static void setGridArtist(Context context, boolean isGridLayout) {
        SharedPreference.setBoolean(context, "com.free.music.mp3.player.mp3.mp3playerproGRID_ARTIST", isGridLayout);
    }
}
