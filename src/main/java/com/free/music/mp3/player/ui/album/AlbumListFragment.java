/*
 * Albums tab. onViewCreated builds the adapter over the shared albums list, applies the saved grid
 * setting, registers on EventBus and starts a load. A load reads all songs on an io thread, turns
 * them into albums with MediaListBuilder.loadAlbums, then sorts them on the main thread and swaps
 * them into the list. Events switch the layout or start a new load. onDestroyView undoes the
 * registration and cancels any load in flight.
 */
package com.free.music.mp3.player.ui.album;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.sorts.AlbumSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.MediaListBuilder;
import com.free.music.mp3.player.songmenu.SortPopup;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Albums tab: the albums of the shown songs (MediaListBuilder.loadAlbums), sorted as saved, as a
 * list or a grid as the settings say.
 */
public class AlbumListFragment extends BaseFragment {

    /**
     * Shared with the adapter by reference; its contents are replaced but the field is never
     * reassigned.
     */
    private final List<Album> albums = new ArrayList<>();
    private AlbumAdapter adapter;
    private RecyclerView rvAlbums;
    private View tvNoData;
    /**
     * The load in flight. It is disposed before a new one starts, so an older result can't
     * overwrite a newer one.
     */
    private Disposable loading;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvAlbums = view.findViewById(R.id.rv_media_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
        adapter = new AlbumAdapter(getContext(), albums);
        // Must come after the adapter is created, because applyGridMode calls into it and sets the
        // layout manager.
        applyGridMode();
        rvAlbums.setAdapter(adapter);
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> new SortPopup(getContext()).showSortMenu(v, "ALBUM"));
        // Registered only once the adapter exists, because the event handlers use it.
        EventBus.getDefault().register(this);
        loadAlbums();
    }

    private void applyGridMode() {
        boolean grid = AppPreferences.getGridAlbum(getContext());
        adapter.setGridMode(grid);
        // A new layout manager is made on each switch; the grid has 2 columns.
        rvAlbums.setLayoutManager(grid ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
    }

    private void loadAlbums() {
        if (loading != null) {
            loading.dispose();
        }
        // On an error the list keeps its previous contents and the error goes to DebugLog.loge.
        loading = Observable.fromCallable(() -> DatabaseManager.getInstance().getDaoHelper().getSongList())
                .flatMap(MediaListBuilder::loadAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAlbums, DebugLog::loge);
    }

    private void showAlbums(List<Album> items) {
        final AlbumSort sort = AppPreferences.getAlbumSort(getContext());
        // Any sort other than NO_OF_TRACKS orders by album name with the default-locale Collator,
        // not by raw string comparison.
        Collections.sort(items, (a1, a2) -> sort == AlbumSort.NO_OF_TRACKS
                ? Integer.compare(a1.getNoOfTracks(), a2.getNoOfTracks())
                : Collator.getInstance().compare(a1.getAlbumName(), a2.getAlbumName()));
        // Descending order is made by reversing the ascending sort, so ties also come out
        // reversed.
        if (!AppPreferences.getAlbumSortAscending(getContext())) {
            Collections.reverse(items);
        }
        albums.clear();
        albums.addAll(items);
        adapter.notifyDataSetChanged();
        // The empty-state view shows when the load returns no albums.
        tvNoData.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        // A grid change switches the layout without reloading. Song changes, deletions and sort
        // changes reload from the database. Any other event is ignored.
        if (event.getType() == EventType.GRID_VIEWS) {
            applyGridMode();
        } else if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.ALBUM_SORT) {
            loadAlbums();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters and disposes before the views go, so neither an event nor a late result
        // reaches views that no longer exist.
        EventBus.getDefault().unregister(this);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
