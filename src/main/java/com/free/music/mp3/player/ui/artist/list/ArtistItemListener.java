/*
 * Callbacks for an artist row: a click with its view and position, or a menu tap.
 */
package com.free.music.mp3.player.ui.artist.list;

import android.view.View;

import com.free.music.mp3.player.data.models.Artist;

public interface ArtistItemListener {

    void onItemClick(View view, Artist artist, int position);

    void onItemMenuClick(Artist artist);

}
