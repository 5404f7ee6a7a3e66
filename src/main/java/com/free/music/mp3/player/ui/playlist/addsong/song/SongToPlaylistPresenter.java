/*
 * Backs the add-to-playlist screen. It works out which songs to add from the screen's arguments,
 * gives the view the playlist list and a title, and writes song-playlist links when the user
 * confirms. loadSongsFromArguments fills the songs field that addSongsToPlaylists later reads, so
 * it must run first. The presenter registers with the EventBus when constructed, leaves only in
 * detach, and reloads the playlist list whenever playlists change.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;

import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.loaders.MostPlayedSongsLoader;
import com.free.music.mp3.player.pservices.loaders.RecentSongsLoader;
import com.free.music.mp3.player.ui.base.BasePresenter;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongToPlaylistPresenter extends BasePresenter<SongToPlaylistView> {
    private Context context;
    private GreenDAOHelper dbHelper;
    /**
     * Songs chosen by the arguments. loadSongsFromArguments adds to this list and
     * addSongsToPlaylists reads it.
     */
    private List<Song> songs = new ArrayList<>();

    public SongToPlaylistPresenter(Context context) {
        this.context = context;
        dbHelper = DatabaseManager.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only one argument key is used, checked in the order song, album, artist, playlist, folder.
     * The title is msg_add, a quote, the name, a quote, then lbl_to_playlist, trimmed; a song
     * titled Intro gives <msg_add> "Intro" <lbl_to_playlist>. If no key matches, songs stays empty
     * and the title holds an empty pair of quotes.
     */
    public void loadSongsFromArguments(Bundle bundle) {
        // With no view attached nothing is loaded, not even songs.
        if (getView() == null) return;
        loadPlaylists();
        StringBuilder song = new StringBuilder(context.getString(R.string.msg_add) + " \"");
        if (bundle.containsKey("SONG_ID")) {
            Song sl = dbHelper.getSong(bundle.getLong("SONG_ID"));
            song.append(sl.getTitle());
            songs.add(sl);
        } else if (bundle.containsKey("ALBUM_NAME")) {
            String albumName = bundle.getString("ALBUM_NAME");
            song.append(albumName);
            List<Song> l = dbHelper.getSongListInAlbum(albumName, SongSort.NAME, true);
            // A null result from the helper adds nothing instead of failing.
            songs.addAll(l == null ? new ArrayList<>() : l);
        } else if (bundle.containsKey("ARTIST_NAME")) {
            String artistName = bundle.getString("ARTIST_NAME");
            song.append(artistName);
            List<Song> l = dbHelper.getSongListOfArtist(artistName, SongSort.NAME, true);
            songs.addAll(l == null ? new ArrayList<>() : l);
        } else if (bundle.containsKey("PLAYLIST_ID")) {
            long playlistId = bundle.getLong("PLAYLIST_ID");
            List<Song> l;
            // negative ids stand for the built-in playlists
            if (playlistId == -2L) {
                l = RecentSongsLoader.getRecentSongs(context);
                // Built-in names are read from BaseApplication.appContext wrapped by
                // LocaleContextWrapper, not from the presenter's own context.
                song.append(LocaleContextWrapper.wrapContext(BaseApplication.appContext).getString(R.string.s_recently_added));
            } else if (playlistId == -3L) {
                l = MostPlayedSongsLoader.getMostPlayedSongs(context);
                song.append(LocaleContextWrapper.wrapContext(BaseApplication.appContext).getString(R.string.s_most_played));
            } else if (playlistId == -1L) {
                // History follows the user's saved song sort, while albums and artists are always
                // sorted by name, ascending.
                l = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
                song.append(LocaleContextWrapper.wrapContext(BaseApplication.appContext).getString(R.string.s_recently_played));
            } else {
                Playlist playlist = dbHelper.getPlaylist(playlistId);
                song.append(playlist.getShowedPlaylistName());
                l = playlist.getSongList();
            }
            songs.addAll(l == null ? new ArrayList<>() : l);
        } else if (bundle.containsKey("FOLDER_ID")) {
            Folder folder = dbHelper.getFolder(bundle.getLong("FOLDER_ID"));
            song.append(folder.getName());
            List<Song> songInFolder = folder.getSongList();
            songs.addAll(songInFolder == null ? new ArrayList<>() : songInFolder);
        }
        song.append("\" ").append(context.getString(R.string.lbl_to_playlist));
        getView().showTitle(song.toString().trim());
    }

    /**
     * Reads playlists in the user's saved sort order and hands them to the view; a null or empty
     * list is passed on unchanged.
     */
    public void loadPlaylists() {
        if (getView() == null) return;
        List<Playlist> playlists = dbHelper.getPlaylistList(AppPreferences.getPlaylistSort(context), AppPreferences.getPlaylistSortAscending(context), false);
        if (playlists != null && !playlists.isEmpty()) {
            for (Playlist playlist : playlists) {
                playlist.resetSongList();
            }
        }
        getView().showPlaylists(playlists);
    }

    /**
     * Checks every pair of chosen playlist and song and writes only the links not yet stored. With
     * 2 playlists and 3 songs that is 6 lookups; if one pair already exists, 5 joins are saved in
     * a single saveJoins call.
     */
    public void addSongsToPlaylists(List<Long> playlistIds) {
        if (playlistIds.isEmpty()) {
            AppUtils.showMessage(context, R.string.msg_add_at_least_one_playlist);
            return;
        }
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Long playlistId : playlistIds) {
            for (Song song : songs) {
                boolean isExist = DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayList(song.getId(), playlistId);
                if (!isExist) {
                    JoinSongWithPlayList join = new JoinSongWithPlayList();
                    join.setPlaylistId(playlistId);
                    join.setSongId(song.getId());
                    joins.add(join);
                }
            }
        }
        // The links are saved even when the view is gone; only closing the screen needs it.
        DatabaseManager.getInstance().getDaoHelper().saveJoins(joins);
        if (getView() != null) {
            getView().finish();
        }
    }

    /**
     * Stores a new playlist under the given name without checking for a name clash, which
     * playlistExists tests separately. Created and modified come from two clock reads and can
     * differ by a millisecond.
     */
    public void createPlaylist(String playlistName) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playlistName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        dbHelper.savePlayList(playlist);
    }

    public boolean playlistExists(String playlistName) {
        Playlist playlist = dbHelper.getPlaylistByName(playlistName);
        return playlist != null;
    }

    /**
     * Runs on the main thread, so loadPlaylists can update the view directly. Both playlist events
     * lead to a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }
}
