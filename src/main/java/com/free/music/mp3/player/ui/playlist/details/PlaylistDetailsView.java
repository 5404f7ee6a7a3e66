package com.free.music.mp3.player.ui.playlist.details;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.ui.base.BaseView;
import com.free.music.mp3.player.ui.songs.SongItemListener;

/**
 * Contract the presenter uses to deliver a loaded playlist and a finished copy, along with
 * song-row callbacks.
 */
public interface PlaylistDetailsView extends BaseView, SongItemListener {
    void showPlaylist(Playlist playlist);
    void onPlaylistCopied();
}
