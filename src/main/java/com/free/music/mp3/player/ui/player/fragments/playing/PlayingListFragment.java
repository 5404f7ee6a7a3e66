/*
 * Queue page of the player screen: it fills PlayingAdapter from MusicPlayer2 and keeps it current
 * through playback events. It only listens while resumed, since it registers with the hosting
 * PlayerActivity in onResume and unregisters in onPause. Each resume reloads the queue, catching
 * changes made while paused. Mark-only events call refreshPlayingState, while shuffle, queue and
 * stop events run loadQueue, which also updates the empty text and scrolls.
 */
package com.free.music.mp3.player.ui.player.fragments.playing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.PlaybackEvents;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.free.music.mp3.player.ui.player.PlayerActivity;

import java.util.List;

/**
 * Queue page of the player screen.
 */
public class PlayingListFragment extends BaseFragment implements PlaybackEvents.PlaybackListener {
    private RecyclerView rvQueue;
    private TextView tvEmpty;
    private PlayingAdapter adapter;

    public static PlayingListFragment newInstance() {
        return new PlayingListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playing_list, container, false);
        rvQueue = root.findViewById(R.id.rv_playing_queue);
        tvEmpty = root.findViewById(R.id.tv_playing_queue_empty);
        adapter = new PlayingAdapter(getContext());
        rvQueue.setLayoutManager(new LinearLayoutManager(getContext()));
        rvQueue.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        // The host must be PlayerActivity; any other activity makes these casts throw.
        super.onResume();
        ((PlayerActivity) getActivity()).addPlaybackListener(this);
        // Reloads after registering so no change between the two is missed.
        loadQueue();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) getActivity()).removePlaybackListener(this);
    }

    private void loadQueue() {
        List<Song> queue = MusicPlayer2.getPlayingQueue();
        adapter.setSongs(queue);
        // Reads the count from the adapter, which has already turned a null queue into zero rows.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        int playing = MusicPlayer2.getQueuePosition();
        // Scrolls only to a valid row: a position of -1, or 5 in a 3-song queue, is skipped.
        if (playing >= 0 && playing < adapter.getItemCount()) {
            rvQueue.scrollToPosition(playing);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Start and play-state events only move the mark, so the scroll position is kept.
        adapter.refreshPlayingState();
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onPlayStateChanged() {
        adapter.refreshPlayingState();
    }

    @Override
    public void onRepeatChanged() {
    }

    @Override
    public void onShuffleChanged() {
        // Shuffling reorders the queue, so the full reload runs and scrolls to the playing song
        // again.
        loadQueue();
    }

    @Override
    public void onSeekChanged() {
    }

    @Override
    public void onQueueChanged() {
        loadQueue();
    }

    @Override
    public void onPlaybackStopped() {
        // After a stop the queue or position may have changed, so the empty text is updated too.
        loadQueue();
    }
}
