/*
 * Reads the folder list from the database off the main thread and shows it through FolderAdapter,
 * with a no-data label for an empty result. One list object is shared with the adapter and
 * refilled in place on each load. The fragment listens on EventBus from onViewCreated until
 * onDestroyView, and each matching event starts a new load that cancels any load still running.
 */
package com.free.music.mp3.player.ui.folder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseFragment;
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
 * Folders tab: every folder holding songs, by name; reloads when the library changes.
 */
public class FolderListFragment extends BaseFragment {

    /**
     * Handed to the adapter by reference, so showFolders must change this object, not replace it,
     * or the adapter would keep showing the old list.
     */
    private final List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private View tvNoData;
    /**
     * The load in flight, if any; kept so a newer load or onDestroyView can cancel it.
     */
    private Disposable loading;

    public static FolderListFragment newInstance() {
        return new FolderListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvFolders = view.findViewById(R.id.rv_media_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rvFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FolderAdapter(getContext(), folders);
        rvFolders.setAdapter(adapter);
        // The shared layout's sort button is hidden; folders keep the order the database returns.
        view.findViewById(R.id.btn_sort_list).setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        loadFolders();
    }

    private void loadFolders() {
        // Cancelling the earlier load keeps a slow older result from arriving after, and
        // overwriting, a newer one.
        if (loading != null) {
            loading.dispose();
        }
        // The query runs on the io scheduler and the result arrives on the main thread, where the
        // adapter may be touched; an error is only logged and the shown list stays as it was.
        loading = Observable.fromCallable(() -> DatabaseManager.getInstance().getDaoHelper().getFolderList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFolders, DebugLog::loge);
    }

    private void showFolders(List<Folder> items) {
        folders.clear();
        folders.addAll(items);
        adapter.notifyDataSetChanged();
        // Checked after every load, so the label also hides again once folders appear.
        tvNoData.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            loadFolders();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and disposing here means no event or late result reaches showFolders after
        // its views are gone.
        EventBus.getDefault().unregister(this);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
