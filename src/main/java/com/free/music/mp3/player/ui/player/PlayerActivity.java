/*
 * Reads MusicPlayer2 for what to show and sends user actions straight to it. The service listener
 * refreshes title, duration, icons and progress, then passes each event on to the registered
 * PlaybackEvents listeners, always over a copy of the list so a listener may remove itself while
 * being told. Progress comes from a Handler loop that reschedules itself every 250 ms only while
 * playing. Playlists reach the add-to-playlist dialog through showPlaylists, and the dialog's
 * choices post EventBus events.
 */
package com.free.music.mp3.player.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.PlaybackEvents;
import com.free.music.mp3.player.pservices.listener.PlaybackListener;
import com.free.music.mp3.player.ui.base.BaseActivity2;
import com.free.music.mp3.player.ui.player.fragments.player.PlayingPlayerFragment;
import com.free.music.mp3.player.ui.player.fragments.playing.PlayingListFragment;
import com.free.music.mp3.player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Player screen: the cover page and the queue page in a pager, the playing song's title, progress
 * and controls, and adding the song to a playlist. The service's broadcasts reach it through
 * BaseActivity2 and are passed on to the pages as PlaybackEvents.
 */
public class PlayerActivity extends BaseActivity2 implements PlaylistView {
    /**
     * The pages' listeners in registration order, without duplicates; told only from
     * serviceListener and the seek bar.
     */
    private final List<PlaybackEvents.PlaybackListener> playbackEventListeners = new ArrayList<>();
    private PlaylistPresenter presenter;
    /**
     * Starts empty and is replaced, never merged, by showPlaylists; the dialog lists only what has
     * arrived so far.
     */
    private List<Playlist> playlists = new ArrayList<>();

    private ImageView ivBackground;
    private TextView tvTitle;
    private TextView tvArtist;
    private TextView tvPosition;
    private TextView tvDuration;
    private SeekBar sbProgress;
    private ImageView ivPlay;
    private ImageView ivShuffle;
    private ImageView ivRepeat;

    /**
     * Receives the service's broadcasts from BaseActivity2, updates this screen and passes them
     * on to the pages.
     */
    private final PlaybackListener serviceListener = new PlaybackListener() {
        @Override
        public void onServiceConnected() {
            updateSongInfo();
        }

        @Override
        public void onServiceDisconnected() {
            // Stops the poll loop, which would otherwise keep reading the player after the service
            // is gone.
            progressHandler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onQueueChanged() {
            updateSongInfo();
            // Iterating over a copy lets a listener add or remove listeners during the callback
            // without a ConcurrentModificationException.
            for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                listener.onQueueChanged();
                // The same no-data test updateSongInfo uses; when it holds, each page is also told
                // playback stopped.
                if (MusicPlayer2.getCurrentSong().data == null) {
                    listener.onPlaybackStopped();
                }
            }
        }

        @Override
        public void onPlayingMetaChanged() {
            updateSongInfo();
            for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                // A meta change reaches the pages as onPlayStateChanged; they get no separate meta
                // callback.
                listener.onPlayStateChanged();
            }
        }

        @Override
        public void onPlayStateChanged() {
            updatePlayState();
            // Restarting the poll gets the loop going again on resume; after a pause it runs once
            // and stops.
            startProgressUpdates();
            // Read once before the loop so every page hears the same state.
            boolean playing = MusicPlayer2.isPlaying();
            for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                if (playing) {
                    listener.onPlaybackStarted();
                } else {
                    listener.onPlaybackPaused();
                }
            }
        }

        @Override
        public void onRepeatModeChanged() {
            updatePlayState();
            for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                listener.onRepeatChanged();
            }
        }

        @Override
        public void onShuffleModeChanged() {
            updatePlayState();
            for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                listener.onShuffleChanged();
            }
        }

        @Override
        public void onMediaStoreChanged() {
            updateSongInfo();
        }
    };

    private final Handler progressHandler = new Handler();
    /**
     * True while the finger is on the seek bar, so the poll does not move the thumb under it.
     */
    private boolean userSeeking;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = MusicPlayer2.getSongProgressMillis();
            if (!userSeeking) {
                sbProgress.setProgress(position);
            }
            tvPosition.setText(AppUtils.formatDuration(position));
            // Reschedules only while playing; once paused the loop ends after this run and only
            // startProgressUpdates starts it again.
            if (MusicPlayer2.isPlaying()) {
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ivBackground = findViewById(R.id.iv_player_background);
        tvTitle = findViewById(R.id.tv_player_title);
        tvArtist = findViewById(R.id.tv_player_artist);
        tvPosition = findViewById(R.id.tv_player_position);
        tvDuration = findViewById(R.id.tv_player_duration);
        sbProgress = findViewById(R.id.sb_player_progress);
        ivPlay = findViewById(R.id.iv_player_play);
        ivShuffle = findViewById(R.id.iv_player_shuffle);
        ivRepeat = findViewById(R.id.iv_player_repeat);

        ViewPager pager = findViewById(R.id.vp_player);
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));

        // The icon is not changed here; it follows when onPlayStateChanged calls updatePlayState.
        ivPlay.setOnClickListener(v -> {
            if (MusicPlayer2.isPlaying()) {
                MusicPlayer2.pauseSong();
            } else {
                MusicPlayer2.resumePlaying();
            }
        });
        findViewById(R.id.iv_player_next).setOnClickListener(v -> MusicPlayer2.playNextSong());
        findViewById(R.id.iv_player_prev).setOnClickListener(v -> MusicPlayer2.playPreviousSong());
        ivShuffle.setOnClickListener(v -> MusicPlayer2.toggleShuffleMode());
        ivRepeat.setOnClickListener(v -> MusicPlayer2.cycleRepeatMode());
        findViewById(R.id.tv_player_add_playlist).setOnClickListener(v -> showAddToPlaylistDialog());
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags write the label here; progress set by the poll is labelled
                    // by the poll itself.
                    tvPosition.setText(AppUtils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                // The seek happens once on release, not during the drag, and the pages then hear
                // onSeekChanged.
                MusicPlayer2.seekTo(seekBar.getProgress());
                for (PlaybackEvents.PlaybackListener listener : new ArrayList<>(playbackEventListeners)) {
                    listener.onSeekChanged();
                }
                // Restarting shows the new position at once instead of at the next tick, and
                // starts the loop again if it had ended.
                startProgressUpdates();
            }
        });

        addPlaybackListener(serviceListener);
        presenter = new PlaylistPresenter(this);
        // Attached before updateBackground so the presenter's callback to setPlayerBackground
        // finds a view.
        presenter.attachView(this);
        presenter.updateBackground();
        // Fills the screen from the player's current state before any service event arrives.
        updateSongInfo();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps the loop from touching this activity's views after
        // destruction.
        progressHandler.removeCallbacks(progressUpdater);
        presenter.detach();
        super.onDestroy();
    }

    public void addPlaybackListener(PlaybackEvents.PlaybackListener listener) {
        // A null or already registered listener is ignored, so a page that registers twice is told
        // once per event.
        if (listener != null && !playbackEventListeners.contains(listener)) {
            playbackEventListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackEvents.PlaybackListener listener) {
        playbackEventListeners.remove(listener);
    }

    private void updateSongInfo() {
        Song song = MusicPlayer2.getCurrentSong();
        // A null song and a song without data both show the no-song title; a bar max of 0 leaves
        // nothing to drag.
        if (song == null || song.data == null) {
            tvTitle.setText(R.string.msg_player_no_song);
            tvArtist.setText("");
            tvDuration.setText(AppUtils.formatDuration(0));
            sbProgress.setMax(0);
        } else {
            tvTitle.setText(song.title);
            // Selecting the view is what lets a marquee-ellipsized TextView scroll.
            tvTitle.setSelected(true);
            tvArtist.setText(song.artistName);
            tvDuration.setText(AppUtils.formatDuration(song.duration));
            // The long duration is cast to int because the bar's range is an int.
            sbProgress.setMax((int) song.duration);
        }
        // Icons and progress are refreshed too, so a new song never shows the previous one's
        // state.
        updatePlayState();
        startProgressUpdates();
    }

    private void updatePlayState() {
        ivPlay.setImageResource(MusicPlayer2.isPlaying() ? R.drawable.pause : R.drawable.play);
        // Only SHUFFLE_MODE_SHUFFLE shows as active; every other mode shows the plain icon.
        ivShuffle.setImageResource(MusicPlayer2.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE ? R.drawable.shuffle_active : R.drawable.shuffle);
        int mode = MusicPlayer2.getRepeatMode();
        // REPEAT_MODE_THIS shows repeat once, REPEAT_MODE_ALL shows repeat, and any other value
        // shows repeat off.
        ivRepeat.setImageResource(mode == MusicService.REPEAT_MODE_THIS ? R.drawable.repeat_once : mode == MusicService.REPEAT_MODE_ALL ? R.drawable.repeat : R.drawable.repeat_off);
    }

    private void startProgressUpdates() {
        // Removing first keeps a single loop; without it each call would add another 250 ms chain.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.post(progressUpdater);
    }

    private void showAddToPlaylistDialog() {
        Song song = MusicPlayer2.getCurrentSong();
        // With no playing song there is nothing to add, so the dialog is not shown.
        if (song == null || song.data == null) {
            AppUtils.showMessage(this, R.string.msg_player_no_song);
            return;
        }
        // Row 0 creates a new playlist; the others are the user's playlists.
        String[] names = new String[playlists.size() + 1];
        names[0] = getString(R.string.lbl_player_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            // Rows show the display name, while adds use getPlaylistName.
            names[i + 1] = playlists.get(i).getShowedPlaylistName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_player_add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        showNewPlaylistDialog(song);
                    } else {
                        // Row indexes are one past list indexes: with two playlists there are
                        // three rows, and tapping row 2 adds to playlists.get(1).
                        addSongToPlaylist(song, playlists.get(which - 1).getPlaylistName());
                    }
                })
                .show();
    }

    private void showNewPlaylistDialog(Song song) {
        EditText input = new EditText(this);
        input.setHint(R.string.lbl_player_playlist_name);
        input.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_player_new_playlist)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimmed, so a name of only spaces counts as empty; a rejected name still
                    // closes the dialog.
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        AppUtils.showMessage(this, R.string.msg_playlist_name_empty);
                    } else if (presenter.isPlaylistExist(name)) {
                        AppUtils.showMessage(this, R.string.msg_playlist_name_exist);
                    } else {
                        // The playlist is created and announced before the song is added, so the
                        // add finds it by name.
                        presenter.createPlaylist(name);
                        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
                        addSongToPlaylist(song, name);
                    }
                })
                .show();
    }

    private void addSongToPlaylist(Song song, String playlistName) {
        presenter.addSongToPlaylist(song, playlistName);
        // Posted after every add, whether the playlist is new or existing.
        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_CHANGED));
    }

    @Override
    public void setPlayerBackground(int drawableRes) {
        ivBackground.setImageResource(drawableRes);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null list becomes empty, so the dialog always has at least the new-playlist row.
        this.playlists = playlists != null ? playlists : new ArrayList<>();
    }

    private static class PagesAdapter extends FragmentPagerAdapter {
        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the cover page and any other the queue; FragmentPagerAdapter calls
            // getItem only when no fragment with that position's tag exists yet, so a swipe does
            // not build a new one.
            return position == 0 ? PlayingPlayerFragment.newInstance() : PlayingListFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
