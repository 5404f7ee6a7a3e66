/*
 * Gives song-list fragments a shared adapter field and a back-press hook. Subclasses set
 * songAdapter and call updateNoSongState after the list changes. Back presses go from
 * handleBackPress to onBackPressed, whose default falls back to BaseFragment's own handling.
 */
package com.free.music.mp3.player.ui.base;

import android.view.View;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.songs.SongAdapter;

/**
 * Fragment showing a song list: the optional tv_no_data view shows while the list is empty.
 */
public abstract class BaseFragment2 extends BaseFragment {

    protected SongAdapter songAdapter;

    /**
     * Returns without doing anything before the view exists, after it is gone, or before the
     * adapter is set, so it may be called at any point.
     */
    public void updateNoSongState() {
        View root = getView();
        if (root == null || songAdapter == null) {
            return;
        }
        View noData = root.findViewById(R.id.tv_no_data);
        if (noData != null) {
            noData.setVisibility(songAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean handleBackPress() {
        return onBackPressed();
    }

    /**
     * Back press reaching this fragment; the default is BaseFragment's child and back-stack handling.
     */
    protected boolean onBackPressed() {
        return super.handleBackPress();
    }
}
