/*
 * Sets the fragment's two view fields from the inflated layout by id, and sets them back to null
 * on unbind. Calling unbind a second time throws.
 */
package com.free.music.mp3.player.ui.player.fragments.player;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseFragment_ViewBinding;
import com.free.music.mp3.player.ui.custom.CircleImageView;

public class PlayingPlayerFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PlayingPlayerFragment fragment;

  public PlayingPlayerFragment_ViewBinding(PlayingPlayerFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;

    // This ButterKnife helper throws if the view is missing or of another type.
    fragment.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_song_avatar, "field 'ivSongAvatar'", CircleImageView.class);
    fragment.llAdsContainerEmpty = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayingPlayerFragment fragment = this.fragment;
    // A null fragment means unbind has already run.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.ivSongAvatar = null;
    fragment.llAdsContainerEmpty = null;

    super.unbind();
  }
}
