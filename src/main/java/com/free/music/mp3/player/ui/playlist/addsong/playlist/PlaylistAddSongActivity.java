/*
 * Lets the user check songs from the whole library and adds them to one stored playlist. onCreate
 * reads the playlist id from the intent and loads every song into songs. The inner SongPickAdapter
 * draws those songs and records taps in selectedSongIds. The Done button runs addSelectedSongs,
 * which turns the selection into join rows, saves them in one call and posts PLAYLIST_CHANGED so
 * open playlist screens reload. The activity then finishes, whether or not anything was saved.
 */
package com.free.music.mp3.player.ui.playlist.addsong.playlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.imaging.SongImageLoader;
import com.free.music.mp3.player.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the library's songs with check boxes; Done adds the checked ones to the playlist given by
 * the PLAYLIST_ID extra (songs already in it are skipped) and closes.
 */
public class PlaylistAddSongActivity extends BaseActivity {
    /**
     * Target of every join row; read once in onCreate, with -1 when the extra is absent.
     */
    private long playlistId;
    private GreenDAOHelper dbHelper;
    /**
     * The rows the adapter shows, filled once in onCreate; a null library leaves it empty.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Song ids in the order they were checked; the adapter reads it to set each check box, and
     * addSelectedSongs reads it to build joins in that order.
     */
    private List<Long> selectedSongIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_song);
        playlistId = getIntent().getLongExtra("PLAYLIST_ID", -1);
        dbHelper = DatabaseManager.getInstance().getDaoHelper();
        // Reads the full song list on the main thread before the list is drawn.
        List<Song> library = dbHelper.getSongList();
        if (library != null) {
            songs.addAll(library);
        }
        RecyclerView rvSongs = findViewById(R.id.rv_pl_add_song);
        rvSongs.setLayoutManager(new LinearLayoutManager(this));
        rvSongs.setAdapter(new SongPickAdapter(this));
        findViewById(R.id.btn_pl_add_song_done).setOnClickListener(v -> addSelectedSongs());
        // Themes the root layout after all views are found and wired.
        applyTheme(findViewById(R.id.ll_pl_add_song_root));
    }

    private void addSelectedSongs() {
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Long songId : selectedSongIds) {
            // Asks the database for each checked song, so a song already in the playlist gets no
            // second join row.
            if (!dbHelper.isExistSongInPlayList(songId, playlistId)) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setPlaylistId(playlistId);
                join.setSongId(songId);
                joins.add(join);
            }
        }
        // With nothing new (no checks, or all already present) nothing is saved and no event is
        // posted.
        if (!joins.isEmpty()) {
            dbHelper.saveJoins(joins);
            EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_CHANGED));
        }
        finish();
    }

    /**
     * Inner, not static, so it reads the activity's songs and selectedSongIds directly.
     */
    private class SongPickAdapter extends RecyclerView.Adapter<SongPickAdapter.ViewHolder> {
        private Context context;

        SongPickAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_add_song, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Song song = songs.get(position);
            holder.tvName.setText(song.title);
            // Loads a thumbnail with Glide into the row's image view.
            SongImageLoader.RequestParams.of(Glide.with(context), song).setThumbnail(true).build().build().into(holder.ivAvatar);
            holder.cbSelected.setChecked(selectedSongIds.contains(song.getId()));
            // the check box follows selectedSongIds, rebound after each toggle
            holder.cbSelected.setOnClickListener(v -> toggle(song));
            // A tap anywhere on the row toggles the same way as the box itself.
            holder.itemView.setOnClickListener(v -> toggle(song));
        }

        private void toggle(Song song) {
            if (selectedSongIds.contains(song.getId())) {
                selectedSongIds.remove(song.getId());
            } else {
                selectedSongIds.add(song.getId());
            }
            // Rebinds every row so the tapped box is redrawn from selectedSongIds; without it a
            // recycled row could keep a stale check.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            CheckBox cbSelected;

            ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.iv_item_song_to_pl_avatar);
                tvName = itemView.findViewById(R.id.tv_item_song_to_pl_name);
                cbSelected = itemView.findViewById(R.id.cb_item_playlist_selected);
            }
        }
    }
}
