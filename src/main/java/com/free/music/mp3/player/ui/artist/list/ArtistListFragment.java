/*
 * Artists tab that serves both as ArtistListPresenter's view and as the adapter's click listener.
 * onViewCreated sets up the adapter with the saved grid mode, the search box, the grid toggle and
 * the sort popup, then creates and attaches the presenter and asks it to load. The presenter
 * answers through showArtists and setGridView. The grid toggle only saves the flipped preference
 * and posts an event, and the layout changes only when setGridView is called.
 */
package com.free.music.mp3.player.ui.artist.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.LibraryItemActions;
import com.free.music.mp3.player.songmenu.MenuAction;
import com.free.music.mp3.player.songmenu.SongMenu;
import com.free.music.mp3.player.songmenu.SortPopup;
import com.free.music.mp3.player.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Artists tab, the view of ArtistListPresenter: search box, sort popup and a list/grid toggle. A
 * tap plays the artist's songs, the menu button opens SongMenu.
 */
public class ArtistListFragment extends BaseFragment implements ArtistListView, ArtistItemListener {

    /**
     * Shared with the adapter by reference; showArtists replaces its contents rather than the list
     * itself.
     */
    private final List<Artist> artists = new ArrayList<>();
    private ArtistListPresenter presenter;
    private ArtistAdapter adapter;
    private RecyclerView rvArtists;
    private View tvNoData;

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvArtists = view.findViewById(R.id.rv_media_list);
        tvNoData = view.findViewById(R.id.tv_no_data);
        adapter = new ArtistAdapter(getContext(), artists, this);
        rvArtists.setAdapter(adapter);
        // The saved mode is applied right away, before the presenter exists, so the first layout
        // is already correct.
        setGridView(AppPreferences.getGridArtist(getContext()));

        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change searches with trimmed text, so "abc " and "abc" give the same
                // query.
                presenter.search(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        View btnGrid = view.findViewById(R.id.btn_grid);
        btnGrid.setVisibility(View.VISIBLE);
        btnGrid.setOnClickListener(v -> toggleGrid());
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> new SortPopup(getContext()).showSortMenu(v, "ARTIST"));

        // Created after the views and the adapter, because its answers land in showArtists and
        // setGridView.
        presenter = new ArtistListPresenter(getContext());
        presenter.attachView(this);
        presenter.loadArtists();
    }

    private void toggleGrid() {
        // Flips the saved preference. The layout itself changes only when setGridView is called.
        AppPreferences.setGridArtist(getContext(), !AppPreferences.getGridArtist(getContext()));
        EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_GRID_VIEWS));
    }

    @Override
    public void showArtists(List<Artist> items) {
        artists.clear();
        artists.addAll(items);
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(artists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGridView(boolean isGrid) {
        adapter.setGridMode(isGrid);
        rvArtists.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, Artist artist, int position) {
        // Only the artist is used; the tap plays that artist's songs.
        new LibraryItemActions(getContext()).dispatchAction(artist, MenuAction.PLAY);
    }

    @Override
    public void onItemMenuClick(Artist artist) {
        // Finds the row that shows the artist, using indexOf and therefore equals, to anchor the
        // menu on its more button. When no holder is found, for example because the row is off
        // screen, no menu appears.
        RecyclerView.ViewHolder holder = rvArtists.findViewHolderForAdapterPosition(artists.indexOf(artist));
        if (holder != null) {
            new SongMenu(getContext()).show(holder.itemView.findViewById(R.id.ib_media_more), artist);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go, so the presenter no longer calls into them.
        presenter.detachView();
        super.onDestroyView();
    }
}
