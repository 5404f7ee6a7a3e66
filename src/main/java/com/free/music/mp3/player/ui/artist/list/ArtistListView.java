/*
 * Callbacks ArtistListPresenter uses to push artists and the grid mode to the screen.
 */
package com.free.music.mp3.player.ui.artist.list;

import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.ui.base.BaseView;

import java.util.List;

/**
 * The artist list screen as ArtistListPresenter sees it.
 */
public interface ArtistListView extends BaseView {

    void showArtists(List<Artist> artists);

    void setGridView(boolean isGrid);
}
