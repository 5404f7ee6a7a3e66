/*
 * Serves PlaylistDetailsFragment: loadPlaylist resolves an id to a Playlist and hands it to the
 * view, and copyPlaylist saves a new playlist holding the loaded one's songs. The built-in ids get
 * in-memory Playlist objects for loading and their own loaders when copying. It registers with
 * EventBus when built and unregisters in detach, so detach must run or the bus keeps it. Bus
 * events arrive on the main thread and reload the stored id.
 */
package com.free.music.mp3.player.ui.playlist.details;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.loaders.MostPlayedSongsLoader;
import com.free.music.mp3.player.pservices.loaders.RecentSongsLoader;
import com.free.music.mp3.player.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the playlist shown by PlaylistDetailsFragment (the built-in lists -1 history, -2 recently
 * added and -3 most played are made in memory) and saves copies of it. Reloads when the playlist,
 * the song list or the song sort changes.
 */
public class PlaylistDetailsPresenter extends BasePresenter<PlaylistDetailsView> {
    private Context context;
    private GreenDAOHelper dbHelper;
    /**
     * Last id asked for, kept even without a view so event reloads and copyPlaylist use it.
     */
    private long playlistId;

    public PlaylistDetailsPresenter(Context context) {
        this.context = context;
        dbHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void loadPlaylist(long playlistId) {
        this.playlistId = playlistId;
        // With no view attached, only the id is stored; a later event reloads it.
        if (getView() == null) return;
        Playlist playlist;
        if (playlistId == -1L) {
            playlist = new Playlist(-1L, context.getString(R.string.s_recently_played), 0, 0, false);
        } else if (playlistId == -2L) {
            playlist = new Playlist(-2L, context.getString(R.string.s_recently_added), 0, 0, false);
        } else if (playlistId == -3L) {
            playlist = new Playlist(-3L, context.getString(R.string.s_most_played), 0, 0, false);
        } else {
            // Stored playlists are read from the database; the lookup's result, null included, is
            // passed on unchanged.
            playlist = dbHelper.getPlaylist(playlistId);
        }
        getView().showPlaylist(playlist);
    }

    public boolean isPlaylistNameExisted(String playlistName) {
        // True when any stored playlist already has exactly this name.
        return dbHelper.getPlaylistByName(playlistName) != null;
    }

    /**
     * Saves a new playlist under the given name holding the songs of the loaded one.
     */
    public void copyPlaylist(String playlistName) {
        List<Song> songs;
        if (playlistId == -1L) {
            // History and stored playlists are read in the user's current song sort; the recent
            // and most-played lists come from their loaders in the loaders' own order.
            songs = dbHelper.getSongListInHistory(AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
        } else if (playlistId == -2L) {
            songs = RecentSongsLoader.getRecentSongs(context);
        } else if (playlistId == -3L) {
            songs = MostPlayedSongsLoader.getMostPlayedSongs(context);
        } else {
            songs = dbHelper.getSongListOfPlaylist(playlistId, AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
        }
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playlistName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        // Saved before the joins, which use playlist.getId() and so need the id set by this save.
        dbHelper.savePlayList(playlist);

        List<JoinSongWithPlayList> joins = new ArrayList<>();
        // A null song list still saves the empty playlist, with an empty join list.
        for (Song song : songs == null ? new ArrayList<Song>() : songs) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            joins.add(join);
        }
        dbHelper.saveJoins(joins);
        // Tells list screens that a playlist was added, so they reload.
        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
        if (getView() != null) {
            getView().onPlaylistCopied();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.PLAYLIST_CHANGED || event.getType() == EventType.SONG_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED) {
            // Reloads the stored id on playlist, sort or song-list events.
            loadPlaylist(playlistId);
        }
    }
}
