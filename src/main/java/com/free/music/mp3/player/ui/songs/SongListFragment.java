/*
 * Shows the library's songs in a RecyclerView whose adapter wraps this fragment's own list.
 * loadSongs queries the DAO on an IO thread and delivers the result on the main thread. showSongs
 * then refills the list in place and notifies the adapter. MediaEvents for list changes, deletions
 * and sort changes start a new load. The bus registration and any pending load last as long as the
 * view.
 */
package com.free.music.mp3.player.ui.songs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.songmenu.SongPopupMenu;
import com.free.music.mp3.player.songmenu.SortPopup;
import com.free.music.mp3.player.ui.base.BaseFragment2;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Songs tab: every shown song in the saved order. A tap plays the list from that song, the row
 * menu opens SongPopupMenu; the list reloads when the library or its sort changes.
 */
public class SongListFragment extends BaseFragment2 implements SongItemListener {

    /**
     * The same instance is handed to SongAdapter. It is always refilled in place and never
     * replaced, so the adapter keeps reading current data.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private Disposable loading;

    public static SongListFragment newInstance() {
        return new SongListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvSongs = view.findViewById(R.id.rv_song_list);
        rvSongs.setLayoutManager(new LinearLayoutManager(getContext()));
        songAdapter = new SongAdapter(getContext(), songs, this);
        rvSongs.setAdapter(songAdapter);
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> new SortPopup(getContext()).showSortMenu(v, "SONG"));
        // Hands the player a copy, so a later reload does not change the list being shuffled.
        view.findViewById(R.id.tv_shuffle_all).setOnClickListener(v -> MusicPlayer2.shuffleAllSongs(new ArrayList<>(songs), true));
        EventBus.getDefault().register(this);
        loadSongs();
    }

    private void loadSongs() {
        // Cancels a load still in flight. Without this, an older, slower query could finish last
        // and overwrite a newer result.
        if (loading != null) {
            loading.dispose();
        }
        // The result is observed on the main thread because showSongs touches the adapter. An
        // error is only logged, and the list keeps its previous content.
        loading = Observable.fromCallable(() -> DatabaseManager.getInstance().getDaoHelper().getSongList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSongs, DebugLog::loge);
    }

    private void showSongs(List<Song> items) {
        songs.clear();
        songs.addAll(items);
        // A full notify is needed because the adapter reads this same list, whose contents just
        // changed wholesale.
        songAdapter.notifyDataSetChanged();
        updateNoSongState();
    }

    @Override
    public void onSongClick(Song song, int position) {
        // Plays a copy of the current list starting at the tapped row. The position indexes this
        // list because the adapter renders it directly.
        MusicPlayer2.openQueue(new ArrayList<>(songs), position, true);
    }

    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        // Unlike the play actions, the menu receives the live list rather than a copy.
        new SongPopupMenu(getContext(), getChildFragmentManager()).showSongMenu(view, song, position, songs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.SONG_SORT) {
            loadSongs();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated. Disposing the load stops showSongs from
        // running against a destroyed view.
        EventBus.getDefault().unregister(this);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
