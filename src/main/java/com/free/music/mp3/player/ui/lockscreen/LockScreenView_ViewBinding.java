/*
 * Looks up every view LockScreenView uses in the inflated tree, assigns them to the target's
 * fields and wires six clicks to its handlers through debouncing listeners. The constructor does
 * all of this at once and needs a tree containing every id, since each lookup is required. unbind
 * undoes both parts and may run only once per binding.
 */
package com.free.music.mp3.player.ui.lockscreen;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * Binds the views of view_lock_screen to LockScreenView and its six buttons to their handlers.
 */
public class LockScreenView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; null here marks a binding already cleared.
     */
    private LockScreenView target;

    /**
     * The clickable views are kept, including the three with no target field, so unbind can remove
     * their listeners.
     */
    private View viewPlay;
    private View viewPrev;
    private View viewNext;
    private View viewShuffle;
    private View viewRepeat;
    private View viewOpenApp;

    public LockScreenView_ViewBinding(final LockScreenView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the
        // view has another type.
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
        target.frLockScreen = Utils.findRequiredViewAsType(source, R.id.fr_lock_screen, "field 'frLockScreen'", FrameLayout.class);
        target.rvListSong = Utils.findRequiredViewAsType(source, R.id.rv_list_song, "field 'rvListSong'", RecyclerView.class);
        target.msgNoSong = Utils.findRequiredViewAsType(source, R.id.msg_no_song, "field 'msgNoSong'", TextView.class);
        target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvSongArtist'", TextView.class);
        target.llControlMusic = Utils.findRequiredViewAsType(source, R.id.ll_control_music, "field 'llControlMusic'", LinearLayout.class);
        // tvPosition and tvDuration read the startTime and endTime ids; the names differ, so a
        // rename on either side must keep this pairing.
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'tvPosition'", TextView.class);
        target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'tvDuration'", TextView.class);
        target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
        // Play is both a field and a click target, so it is found once as a plain View, then cast
        // into the field and stored for unbind.
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onPlay'");
        target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", AppCompatImageView.class);
        viewPlay = view;
        // DebouncingOnClickListener drops a further click that arrives before the main thread has
        // run again after the first, so a quick double tap calls onPlay once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlay();
            }
        });
        // Shuffle and repeat follow the same find, cast, store and listen steps as play.
        view = Utils.findRequiredView(source, R.id.iv_shuffle, "field 'ivShuffle' and method 'onSetShuffleMode'");
        target.ivShuffle = Utils.castView(view, R.id.iv_shuffle, "field 'ivShuffle'", AppCompatImageView.class);
        viewShuffle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetShuffleMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_repeat, "field 'ivRepeat' and method 'onSetRepeatMode'");
        target.ivRepeat = Utils.castView(view, R.id.iv_repeat, "field 'ivRepeat'", AppCompatImageView.class);
        viewRepeat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetRepeatMode();
            }
        });
        // Previous, next and open-app only have handlers; the target gets no field for them.
        view = Utils.findRequiredView(source, R.id.iv_prev, "method 'onPlayPrevSong'");
        viewPrev = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPrevSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next, "method 'onPlayNextSong'");
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayNextSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_open_app, "method 'onUnlockAndOpenApp'");
        viewOpenApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnlockAndOpenApp();
            }
        });
    }

    @Override
    public void unbind() {
        LockScreenView target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind the target's view fields read as null, so it no longer holds the views.
        target.ivCover = null;
        target.progressBar = null;
        target.tvMessage = null;
        target.frLockScreen = null;
        target.rvListSong = null;
        target.msgNoSong = null;
        target.tvSongTitle = null;
        target.tvSongArtist = null;
        target.llControlMusic = null;
        target.tvPosition = null;
        target.pbPlayingSong = null;
        target.tvDuration = null;
        target.sbVolume = null;
        target.ivPlay = null;
        target.ivShuffle = null;
        target.ivRepeat = null;

        // Clearing the listeners removes the views' references back to the target held by the
        // anonymous listeners.
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewShuffle.setOnClickListener(null);
        viewShuffle = null;
        viewRepeat.setOnClickListener(null);
        viewRepeat = null;
        viewPrev.setOnClickListener(null);
        viewPrev = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
        viewOpenApp.setOnClickListener(null);
        viewOpenApp = null;
    }
}
