/*
 * Callbacks a view gets: a drawable resource for the player background, and playlists to show.
 */
package com.free.music.mp3.player.ui.player;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.ui.base.BaseView;

import java.util.List;

public interface PlaylistView extends BaseView {
    void setPlayerBackground(int drawableRes);

    void showPlaylists(List<Playlist> playlists);
}
