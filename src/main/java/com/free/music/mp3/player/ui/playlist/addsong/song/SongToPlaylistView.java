/*
 * Actions the presenter calls on the add-to-playlist screen: set its title, list playlists, close
 * it.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.ui.base.BaseView;

import java.util.List;

public interface SongToPlaylistView extends BaseView {
    void showTitle(String title);

    void showPlaylists(List<Playlist> playlists);

    void finish();
}
