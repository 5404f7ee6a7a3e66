/*
 * Loads the playlist rows off the main thread and shows them through a list shared with
 * PlaylistListAdapter. It reloads whenever a playlist, sort or song event arrives on the event
 * bus. The query, run on an io scheduler, makes sure the favourites playlist exists, then adds
 * in-memory rows for the built-in lists and the stored playlists. Only the newest load is kept:
 * each call disposes the previous one, and onDestroyView disposes it too and unregisters from the
 * bus. The create dialog saves a playlist and posts PLAYLIST_LIST_CHANGED, which comes back here
 * as a reload.
 */
package com.free.music.mp3.player.ui.playlist.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.SortPopup;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.ui.playlist.details.PlaylistDetailsFragment;
import com.free.music.mp3.player.utils.AppUtils;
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
 * Playlists tab: favourites, the built-in lists (-1 history, -2 recently added, -3 most played),
 * then the user's playlists in the saved order. A tap opens PlaylistDetailsFragment over the list;
 * the main screen's fab_create_playlist (shown while this tab is current) creates a playlist.
 */
public class PlaylistListFragment extends BaseFragment {

    /**
     * Handed to the adapter as is; only showPlaylists changes it, on the main thread.
     */
    private final List<Playlist> playlists = new ArrayList<>();
    private PlaylistListAdapter adapter;
    private View tvNoData;
    /**
     * The running load; kept so a new load or onDestroyView can dispose it.
     */
    private Disposable loading;

    public static PlaylistListFragment newInstance() {
        return new PlaylistListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvPlaylists = view.findViewById(R.id.rv_media_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rvPlaylists.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlaylistListAdapter(getContext(), playlists, this);
        rvPlaylists.setAdapter(adapter);
        // The sort popup is told it sorts playlists; the PLAYLIST_SORT event it leads to reloads
        // this list.
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> new SortPopup(getContext()).showSortMenu(v, "PLAYLIST"));
        // Registered with the view so it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // The view now exists, so updateFab can act; calls to setUserVisibleHint before this are
        // skipped.
        updateFab();
        loadPlaylists();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when tabs change, so the button follows the current tab.
        updateFab();
    }

    /**
     * The create button shows only while this tab is current and no playlist is open.
     */
    private void updateFab() {
        // Skipped under any other host and before the view exists, since setUserVisibleHint can
        // come first.
        if (!(getActivity() instanceof MainActivity) || getView() == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        // Hidden while a details page is on the child back stack: one open playlist gives a count
        // of 1 and hides the button.
        boolean show = getUserVisibleHint() && getChildFragmentManager().getBackStackEntryCount() == 0;
        activity.fabCreatePlaylist.setVisibility(show ? View.VISIBLE : View.GONE);
        // Set on every update so the shared button always opens this fragment's dialog.
        activity.fabCreatePlaylist.setOnMenuButtonClickListener(v -> showCreatePlaylistDialog());
    }

    private void loadPlaylists() {
        if (loading != null) {
            // Drops the previous load so an older, slower query can't overwrite a newer result.
            loading.dispose();
        }
        loading = Observable.fromCallable(this::queryPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPlaylists, DebugLog::loge);
    }

    private List<Playlist> queryPlaylists() {
        GreenDAOHelper helper = DatabaseManager.getInstance().getDaoHelper();
        List<Playlist> items = new ArrayList<>();
        // Creates the favourites playlist on first use, then reads it again so the row has the
        // stored object.
        if (helper.getFavoritesPlaylist() == null) {
            helper.saveFavoritesPlaylist();
        }
        items.add(helper.getFavoritesPlaylist());
        // Built-in rows use fixed negative ids that PlaylistDetailsPresenter knows how to load.
        items.add(new Playlist(-1L, getString(R.string.s_recently_played), 0, 0, false));
        items.add(new Playlist(-2L, getString(R.string.s_recently_added), 0, 0, false));
        items.add(new Playlist(-3L, getString(R.string.s_most_played), 0, 0, false));
        // Stored playlists come last, in the saved playlist sort; order shown is favourites,
        // history, recently added, most played, then these.
        items.addAll(helper.getPlaylistList(AppPreferences.getPlaylistSort(getContext()),
                AppPreferences.getPlaylistSortAscending(getContext()), false));
        return items;
    }

    private void showPlaylists(List<Playlist> items) {
        playlists.clear();
        // Replaces the rows in place because the adapter holds this same list.
        playlists.addAll(items);
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void openPlaylist(Playlist playlist) {
        // Added over the list, not in its place, so back pops the details page and the list keeps
        // its state.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_playlist_details, PlaylistDetailsFragment.newInstance(playlist.getId()))
                .addToBackStack(null)
                .commit();
        ((MainActivity) getActivity()).fabCreatePlaylist.setVisibility(View.GONE);
    }

    private void showCreatePlaylistDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.add_new_playlist_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> createPlaylist(dialog))
                .show();
    }

    private void createPlaylist(MaterialDialog dialog) {
        String name = dialog.getInputEditText().getText().toString().trim();
        GreenDAOHelper helper = DatabaseManager.getInstance().getDaoHelper();
        // The trimmed text is checked, so a name of only spaces is rejected.
        if (name.isEmpty()) {
            AppUtils.showMessage(getContext(), R.string.msg_playlist_name_empty);
            return;
        }
        // Name clashes are checked against stored playlists by exact name.
        if (helper.getPlaylistByName(name) != null) {
            AppUtils.showMessage(getContext(), R.string.msg_playlist_name_exist);
            return;
        }
        long now = System.currentTimeMillis();
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        playlist.setCreated(now);
        playlist.setModified(now);
        helper.savePlayList(playlist);
        dialog.dismiss();
        // Posted after saving, so the reload this triggers in onMessageEvent finds the new
        // playlist.
        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        // Runs on the main thread; each of these events leads to one full reload.
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED || event.getType() == EventType.PLAYLIST_CHANGED
                || event.getType() == EventType.PLAYLIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadPlaylists();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered and disposed before the view goes, so no event or finished query touches a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
