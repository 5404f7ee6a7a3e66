/*
 * Adds the songs chosen by the start extras to the playlists the user checks, through
 * SongToPlaylistPresenter. onCreate builds SongToPlaylistAdapter on the playlists list, attaches
 * the presenter and asks it to load from the extras. The presenter answers through showTitle and
 * showPlaylists. The Add button hands the adapter's checked ids to the presenter, and the
 * new-playlist dialog creates one through the presenter and posts PLAYLIST_LIST_CHANGED. The
 * presenter is detached in onDestroy.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the songs named by the start extra (SONG_ID, ALBUM_NAME, ARTIST_NAME, PLAYLIST_ID or
 * FOLDER_ID) to the playlists the user checks; a new playlist can be created on the way.
 */
public class SongToPlaylistActivity extends BaseActivity implements SongToPlaylistView {
    private SongToPlaylistPresenter presenter;
    private SongToPlaylistAdapter adapter;
    /**
     * Same list instance the adapter reads, so showPlaylists changes it in place and never
     * replaces it.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        tvTitle = findViewById(R.id.tv_song_to_pl_title);
        // Falls back to an empty Bundle so the getLong calls and the presenter always get a
        // non-null one.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // the playlist the songs come from can't be checked
        adapter = new SongToPlaylistAdapter(this, playlists, extras.getLong("PLAYLIST_ID", -1));
        RecyclerView rvPlaylists = findViewById(R.id.rv_song_to_pl);
        rvPlaylists.setLayoutManager(new LinearLayoutManager(this));
        rvPlaylists.setAdapter(adapter);
        findViewById(R.id.btn_song_to_pl_new).setOnClickListener(v -> showNewPlaylistDialog());
        findViewById(R.id.btn_song_to_pl_add).setOnClickListener(v -> onAddClick());
        applyTheme(findViewById(R.id.ll_song_to_pl_root));

        presenter = new SongToPlaylistPresenter(this);
        // The view is attached before loading, so the presenter's answers have somewhere to go.
        presenter.attachView(this);
        presenter.loadSongsFromArguments(extras);
    }

    @Override
    protected void onDestroy() {
        // Detached before the activity is torn down so the presenter stops calling into it.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        this.playlists.clear();
        // A null result shows an empty list instead of failing.
        if (playlists != null) {
            this.playlists.addAll(playlists);
        }
        adapter.notifyDataSetChanged();
    }

    private void onAddClick() {
        // The presenter decides whether to finish, so isFinishing is checked after this call
        // returns.
        presenter.addSongsToPlaylists(adapter.getSelectedPlaylistIds());
        // finished only when the songs were saved
        if (isFinishing()) {
            EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_CHANGED));
        }
    }

    private void showNewPlaylistDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.add_new_playlist_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.add_new_playlist_hint), "", (dialog, text) -> {
                })
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onNewPlaylistConfirm(dialog))
                .show();
    }

    private void onNewPlaylistConfirm(MaterialDialog dialog) {
        // Trimmed first, so a name of only spaces counts as empty.
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showMessage(this, R.string.msg_playlist_name_empty);
            return;
        }
        // The name is checked against stored playlists before anything is created.
        if (presenter.playlistExists(name)) {
            AppUtils.showMessage(this, R.string.msg_playlist_name_exist);
            return;
        }
        presenter.createPlaylist(name);
        // the presenter reloads the list on this event, and so does the playlists tab
        EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_LIST_CHANGED));
        dialog.dismiss();
    }
}
