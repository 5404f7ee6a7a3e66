/*
 * Supplies a PlaylistView with the player background and the sorted playlist list, and links songs
 * to playlists by name through the DAO helper. The presenter registers with the default EventBus
 * when constructed and unregisters in detach, so it receives events for its whole attached life.
 * Playlist change events reload the list, and a background setting event repaints the background.
 * Any stored or sent background id of zero or less falls back to bg14.
 */
package com.free.music.mp3.player.ui.player;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.events.SettingEvent;
import com.free.music.mp3.player.events.SettingType;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BasePresenter;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for the player screen
 * Handles background and Playlist information
 */
public class PlaylistPresenter extends BasePresenter<PlaylistView> {
    /**
     * Taken once from the DatabaseManager singleton; every playlist read and write in this
     * presenter goes through it.
     */
    private GreenDAOHelper daoHelper;

    private Context context;

    public PlaylistPresenter(Context context) {
        this.context = context;
        daoHelper = DatabaseManager.getInstance().getDaoHelper();

        // Events start arriving as soon as construction ends, possibly before a view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing without a view; otherwise reads the stored background id and uses it only if it
     * is positive. For example, a stored 0 gives bg14. It then loads the playlists.
     */
    public void updateBackground() {
        if (getView() != null) {
            int backgroundRes = AppPreferences.getPlayerBackground(context);
            int drawableRes = backgroundRes > 0 ? backgroundRes : R.drawable.bg14;
            getView().setPlayerBackground(drawableRes);
            loadPlaylists();
        }
    }

    /**
     * Calls getView() without a null check, so it relies on a view being attached; the sort key
     * and direction come from preferences.
     */
    private void loadPlaylists() {
        PlaylistSort playlistSortOrder = AppPreferences.getPlaylistSort(context);
        boolean sortOrderAscending = AppPreferences.getPlaylistSortAscending(context);

        List<Playlist> list = daoHelper.getPlaylistList(playlistSortOrder, sortOrderAscending, false);
        getView().showPlaylists(list);
    }

    /**
     * Returns without a message when the song, the name or either id is missing. Otherwise a join
     * row is saved only if the pair is not already linked, so repeated adds never create a
     * duplicate row and show the "exists" message instead.
     */
    public void addSongToPlaylist(Song song, String playlistName) {
        if (song == null || playlistName == null || song.getId() == null) {
            return;
        }
        Playlist playlist = daoHelper.getPlaylistByName(playlistName);
        if (playlist == null || playlist.getId() == null) {
            return;
        }
        if (!daoHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setSongId(song.getId());
            join.setPlaylistId(playlist.getId());
            daoHelper.saveJoin(join);
            AppUtils.showMessage(context, R.string.msg_added_song_to_playlist);
        } else {
            AppUtils.showMessage(context, R.string.msg_song_exist_in_playlist);
        }
    }

    /**
     * Created and modified get the same wall-clock time; no duplicate-name check is made here, as
     * isPlaylistExist is the separate lookup for that.
     */
    public void createPlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        daoHelper.savePlayList(playlist);
    }

    public boolean isPlaylistExist(String name) {
        Playlist playlist = daoHelper.getPlaylistByName(name);
        return playlist != null;
    }

    /**
     * Both a list-level change and a single-playlist change lead to the same full reload, run on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();

        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }

    /**
     * The first event argument is read as an Integer resource id and gets the same
     * positive-or-bg14 rule; the playlist list is not reloaded here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSettingEvent(SettingEvent event) {
        if (event.getType() == SettingType.BACKGROUND_CHANGED) {
            if (getView() != null) {
                int backgroundRes = (Integer) event.getArgs()[0];
                int drawableRes = backgroundRes > 0 ? backgroundRes : R.drawable.bg14;
                getView().setPlayerBackground(drawableRes);
            }
        }
    }
}
