/*
 * Binds the three views of a playlist row to the fields of SongToPlaylistAdapter.ViewHolder by
 * looking each one up by id in the row view, failing at once if one is absent or of another type,
 * and later clears those fields again.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

public class SongToPlaylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongToPlaylistAdapter.ViewHolder target;

  public SongToPlaylistAdapter$ViewHolder_ViewBinding(SongToPlaylistAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivItemSongToPlAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_to_pl_avatar, "field 'ivItemSongToPlAvatar'", ImageView.class);
    target.tvItemSongToPlName = Utils.findRequiredViewAsType(source, R.id.tv_item_song_to_pl_name, "field 'tvItemSongToPlName'", TextView.class);
    target.cbItemPlaylistSelected = Utils.findRequiredViewAsType(source, R.id.cb_item_playlist_selected, "field 'cbItemPlaylistSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SongToPlaylistAdapter.ViewHolder target = this.target;
    // unbind may run only once: the target is nulled before the fields are cleared, so a second
    // call throws instead of touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongToPlAvatar = null;
    target.tvItemSongToPlName = null;
    target.cbItemPlaylistSelected = null;
  }
}
