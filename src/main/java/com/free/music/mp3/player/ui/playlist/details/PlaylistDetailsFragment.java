/*
 * Shows one playlist's songs in a swipe-to-refresh list and lets the user play, shuffle, sort,
 * copy the playlist under a new name, or add songs. The presenter is attached in onCreate and
 * asked for the playlist when the list is set up and on each refresh. It answers through
 * showPlaylist, which refills the shared songs list in place and redraws the adapter. Ids -1, -2
 * and -3 pick the built-in history, recent and most-played lists, which are read from their own
 * sources instead of the playlist table. Going back casts the host to MainActivity, so the
 * fragment must live inside one.
 */
package com.free.music.mp3.player.ui.playlist.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.AppConfig;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.loaders.MostPlayedSongsLoader;
import com.free.music.mp3.player.pservices.loaders.RecentSongsLoader;
import com.free.music.mp3.player.songmenu.SongPopupMenu;
import com.free.music.mp3.player.songmenu.SortPopup;
import com.free.music.mp3.player.ui.base.BaseFragment2;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.free.music.mp3.player.ui.songs.SongAdapter;
import com.free.music.mp3.player.utils.AdManager;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailsFragment extends BaseFragment2 implements PlaylistDetailsView {
    private Unbinder unbinder;
    private PlaylistDetailsPresenter presenter;

    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;

    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;

    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;

    /**
     * View: for showing empty list
     */
    @BindView(R.id.iv_no_data)
    ImageView ivPlDetailNoSong;

    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;

    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;

    private Context context;
    /**
     * Backing list handed to the adapter and to the player. It is cleared and refilled in place
     * rather than replaced, so the adapter always sees the current songs.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private long playlistId;
    private MaterialDialog copyDialog;
    /**
     * The popup currently on screen; a new menu dismisses this one before the reference is
     * overwritten.
     */
    private PopupWindow popupWindow;
    private SortPopup sortMenu;
    private GreenDAOHelper dataHelper;
    /**
     * Set from each loaded playlist and used to prefill the copy dialog's name field.
     */
    private String playlistName;
    private SongPopupMenu songContextMenu;

    public static PlaylistDetailsFragment newInstance(long playlistId) {
        Bundle args = new Bundle();
        // The key must match the one read back in `onCreate()`; otherwise the fragment loads with id 0.
        args.putLong("playlistId", playlistId);
        PlaylistDetailsFragment fragment = new PlaylistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //region Fragment's lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Arguments come only from newInstance; this id decides which source showPlaylist reads
        // from.
        playlistId = getArguments().getLong("playlistId");
        // The presenter is created and attached before any view exists; loading waits until
        // initRecyclerView.
        presenter = new PlaylistDetailsPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_details, container, false);
        // Fills the @BindView fields, so every later use of them depends on this running first and
        // on unbind in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        sortMenu = new SortPopup(context);
        // Used by showPlaylist for ordinary playlists with non-negative ids.
        dataHelper = DatabaseManager.getInstance().getDaoHelper();
        ivPlDetailNoSong.setImageResource(R.drawable.ic_no_song);
        tvPlDetailNoSong.setText(R.string.tab_pl_detail_no_song);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }
    //endregion

    //region Init
    public void initRecyclerView() {
        // The adapter wraps the same songs list that showPlaylist refills, so notifyDataSetChanged
        // is enough to redraw it.
        songAdapter = new SongAdapter(context, songs, this);
        songAdapter.setPlaylistId(playlistId);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(songAdapter);
        // First load; the result comes back through showPlaylist, which also fills the title.
        presenter.loadPlaylist(playlistId);

        // Refresh reloads the same id; showPlaylist turns the spinner off again.
        swipeRefreshPlDetail.setOnRefreshListener(() -> reloadPlaylist());

        // Built-in playlists (negative ids) cannot have songs added
        if (playlistId == -1L || playlistId == -2L || playlistId == -3L) {
            ivPlDetailAdd.setVisibility(View.GONE);
        }
    }

    private void reloadPlaylist() {
        presenter.loadPlaylist(playlistId);
    }
    //endregion

    //region Save as new playlist
    private void showCopyPlaylistDialog() {
        // Repeated taps on "save as" reuse the open dialog instead of stacking a second one.
        if (copyDialog != null && copyDialog.isShowing()) return;
        String lblCopyOf = context.getString(R.string.lbl_copy_of);
        // autoDismiss(false) keeps the dialog open so onCopyConfirm can reject a name and let the
        // user edit it. Both buttons therefore dismiss by hand.
        copyDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), lblCopyOf + " " + playlistName, (dialogPlaylist, text) -> onNewPlaylistInput(dialogPlaylist, text))
                .negativeText(R.string.msg_cancel)
                .onNegative((dialogPlaylist, which) -> onCopyCancel(dialogPlaylist, which))
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialogPlaylist, which) -> onCopyConfirm(dialogPlaylist, which))
                .build();
        copyDialog.show();
    }

    private static void onNewPlaylistInput(MaterialDialog dialogPlaylist, CharSequence text) {

    }

    private void onCopyCancel(MaterialDialog dialogPlaylist, DialogAction which) {
        // The keyboard is hidden before dismissing, or it can stay on screen after the dialog
        // closes.
        UtilsLib.hideKeyboard(context, dialogPlaylist.getInputEditText());
        dialogPlaylist.dismiss();
    }

    private void onCopyConfirm(MaterialDialog dialogPlaylist, DialogAction which) {
        // The name is trimmed, so input made only of spaces counts as empty and keeps the dialog
        // open.
        String name = dialogPlaylist.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showMessage(context, R.string.msg_playlist_name_empty);
            return;
        }

        // A name already in use is rejected with a message, and the dialog stays open.
        if (presenter.isPlaylistNameExisted(name)) {
            AppUtils.showMessage(context, R.string.msg_playlist_name_exist);
            return;
        }

        // The copy runs only after both checks pass, and the dialog closes afterwards.
        presenter.copyPlaylist(name);
        dialogPlaylist.dismiss();
    }
    //endregion

    //region Popup menu
    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, PlaylistAddSongActivity.class);
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    @OnClick(R.id.ib_pl_detail_more)
    void onShowPlaylistContextMenu() {
        showPlaylistMenu();
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View v) {
        sortMenu.showSortMenu(v, "SONG");
    }

    @SuppressLint("RestrictedApi")
    private void showPlaylistMenu() {
        // Dismiss the previous popup before showPopupMenu replaces the reference.
        if (popupWindow != null)
            popupWindow.dismiss();
        View menuView = LayoutInflater.from(context).inflate(R.layout.popup_playlist, null);
        // The listeners below are attached after showing; this works because the popup displays
        // this same menuView instance.
        showPopupMenu(ivPlMore, menuView);
        menuView.findViewById(R.id.menu_shuffle_all).setBackgroundResource(R.color.white);
        menuView.findViewById(R.id.menu_shuffle_all).setOnClickListener(v -> onShuffleAllClick(v));
        menuView.findViewById(R.id.menu_save_as).setBackgroundResource(R.color.white);
        menuView.findViewById(R.id.menu_save_as).setOnClickListener(v -> onSaveAsClick(v));
    }

    private void onShuffleAllClick(View v) {
        popupWindow.dismiss();
        // Shuffles the whole loaded list, including songs scrolled off screen.
        MusicPlayer2.shuffleAllSongs(songs, true);
    }

    private void onSaveAsClick(View v) {
        popupWindow.dismiss();
        showCopyPlaylistDialog();
    }

    private void showPopupMenu(View anchorView, View menuView) {
        // Focusable, outside-touchable and given a transparent background drawable, so a tap
        // outside the popup closes it.
        popupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, used to choose whether the menu opens below or
        // above the button.
        Rect anchor = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Room the menu needs: four times the height of one menu row.
        int thresholdMinHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int arrowOffset = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Opens below when the anchor sits too close to the top. For example, with 100px rows the
        // threshold is 400; a 50px button at top 300 is under 450, so the menu opens below.
        if (anchor.top < thresholdMinHeight + anchorView.getHeight()) {
            // Placed from the top edge, just under the anchor and overlapping it by the arrow
            // size.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth() / 2, anchor.bottom - arrowOffset);
        } else {
            // Placed from the bottom edge, with y measured up from the screen bottom, so the menu
            // ends just above the anchor.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, anchorView.getWidth() / 2, metrics.heightPixels - anchor.top - arrowOffset);
        }
    }
    //endregion

    private void setEmptyStateVisible(boolean isVisible) {
        if (isVisible) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
            // May swap the placeholder image for the empty-page banner.
            updateNoSongState();
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    //region Update UI
    @Override
    public void updateNoSongState() {
        super.updateNoSongState();
        try {
            // The banner is considered only when ads are on, the list is empty and the fragment is
            // visible. Otherwise the image stays as setEmptyStateVisible left it.
            if (AppConfig.adsEnabled && songs.isEmpty() && isVisible()) {
                // If a banner is loaded and visible, it takes the image's place in the container.
                // Otherwise the image is shown.
                if (AdManager.bannerEmptyPage != null && AdManager.bannerEmptyPage.getAdView() != null && AdManager.bannerEmptyPage.getAdView().getVisibility() == View.VISIBLE) {
                    ivPlDetailNoSong.setVisibility(View.GONE);
                    AdManager.bannerEmptyPage.showIn(llAdsContainerEmptyPlDetail);
                } else {
                    ivPlDetailNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure while placing the ad is printed and the empty state stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        // The spinner stops even when the playlist is null, so a failed load does not leave it
        // spinning.
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        if (playlist != null) {
            playlistName = playlist.getShowedPlaylistName();
            tvPlDetailTitle.setText(playlist.getShowedPlaylistName());
            songs.clear();

            List<Song> songList;
            // Negative ids are the built-in lists: -1 history, -2 recent, -3 most played.
            if (playlist.getId() == -1L) {
                // history
                songList = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
            } else if (playlist.getId() == -2L) {
                // Recent and most-played lists are sorted here with the stored sort settings,
                // while history and regular playlists get them passed to the DAO.
                songList = RecentSongsLoader.getRecentSongs(context);
                sortSongs(songList, AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
            } else if (playlist.getId() == -3L) {
                songList = MostPlayedSongsLoader.getMostPlayedSongs(context);
                sortSongs(songList, AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
            } else {
                songList = dataHelper.getSongListOfPlaylist(playlist.getId(), AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
            }
            // A null list from any source becomes empty, so the empty state shows instead of
            // failing.
            if (songList == null) {
                songList = new ArrayList<>();
            }
            songs.addAll(songList);

            songAdapter.notifyDataSetChanged();
        }
        // Checked even when playlist is null, in which case songs still holds the previous
        // contents.
        if (songs.isEmpty()) {
            setEmptyStateVisible(true);
        } else {
            setEmptyStateVisible(false);
        }
    }

    private void sortSongs(List<Song> songs, SongSort type, boolean isAsc) {
        // Sorts the caller's list in place, using the sort settings passed in.
        Collections.sort(songs, (o1, o2) -> compareSongs(type, isAsc, o1, o2));
    }

    /**
     * Orders two songs by the chosen field. Any other sort type leaves the result at 0, which
     * keeps the current order.
     */
    private static int compareSongs(SongSort type, boolean isAsc, Song a, Song b) {
        long result = 0;
        if (type == SongSort.NAME) {
            result = a.title.compareTo(b.title);
        } else if (type == SongSort.ALBUM) {
            result = a.albumName.compareTo(b.albumName);
        } else if (type == SongSort.ARTIST) {
            result = a.artistName.compareTo(b.artistName);
        } else if (type == SongSort.DURATION) {
            result = a.duration - b.duration;
        } else if (type == SongSort.DATE_MODIFIED) {
            result = a.dateModified - b.dateModified;
        }
        // Ascending flips the sign. For example, durations 200 and 300 give -100, flipped to 100,
        // which returns -1, so 200 comes first; descending returns 1.
        if (isAsc) result = -result;
        // Only the sign is returned, so a long difference is never cut down to int.
        return (result > 0) ? -1 : ((result < 0) ? 1 : 0);
    }

    @Override
    public void onPlaylistCopied() {
        AppUtils.showMessage(context, R.string.msg_playlist_copy_ok);
        // After a successful copy the screen leaves, in the same way as the back button.
        onBack();
    }
    //endregion

    //region Callback for Song Adapter
    @Override
    public void onSongClick(Song song, int position) {
        // Queues the whole list and starts playing at the tapped index.
        MusicPlayer2.openQueue(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View view, Song song, int position) {
        // Created once and reused for every song row.
        if (songContextMenu == null) {
            songContextMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songContextMenu.showSongMenu(view, song, position, songs);
    }
    //endregion

    //region Buttons
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack() {
        // Pops this screen first, then shows MainActivity's create-playlist button again.
        requireActivity().onBackPressed();
        ((MainActivity) requireActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean onBackPressed() {
        ((MainActivity) requireActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
        // The create-playlist button is shown again before the base class handles back.
        return super.onBackPressed();
    }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; the presenter is then detached so it stops holding this
        // view.
        unbinder.unbind();
        presenter.detachView();
    }
}
