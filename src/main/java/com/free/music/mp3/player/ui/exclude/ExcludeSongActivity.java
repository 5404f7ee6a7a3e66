/*
 * Lists every stored song as a row with a checkbox; a tap writes that one song's exclude flag
 * straight to the database through setExcluded. setExcluded also raises the changed flag, which
 * onDestroy reads to decide whether to post the reload event.
 */
package com.free.music.mp3.player.ui.exclude;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Every stored song with a tick: ticked songs are left out of the library, unticking brings one
 * back. The lists reload (SONG_LIST_CHANGED) when the screen closes after a change.
 */
public class ExcludeSongActivity extends BaseActivity {

    /**
     * Set by the first write and never cleared, so even a tap undone by a second tap still causes
     * the event on close.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_song);
        applyTheme(findViewById(R.id.ll_exclude_song_root));
        findViewById(R.id.btn_settings_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_exclude_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list for the screen's whole life; a toggle redraws only the row's
        // checkbox, not the list.
        recyclerView.setAdapter(new ExcludeAdapter(DatabaseManager.getInstance().getDaoHelper().getAllSongList()));
    }

    /**
     * excludeSongs takes a list, so the one song is wrapped in a singleton list; every tap is its
     * own database write.
     */
    private void setExcluded(Song song, boolean exclude) {
        DatabaseManager.getInstance().getDaoHelper().excludeSongs(Collections.singletonList(song), exclude);
        changed = true;
    }

    @Override
    protected void onDestroy() {
        // Posted once after all taps, so other screens reload a single time instead of once per
        // toggled row.
        if (changed) {
            EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
        }
        super.onDestroy();
    }

    private class ExcludeAdapter extends RecyclerView.Adapter<ExcludeAdapter.Holder> {
        private final List<Song> songs;

        ExcludeAdapter(List<Song> songs) {
            this.songs = songs;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exclude_song, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Song song = songs.get(position);
            holder.title.setText(song.title);
            holder.artist.setText(song.artistName);
            // Set from the song's stored flag on every bind, so a recycled row never shows another
            // song's tick.
            holder.checkBox.setChecked(song.getExclude());
            // The whole row toggles, not only the box; the song captured here is the one bound to
            // this position.
            holder.itemView.setOnClickListener(v -> {
                setExcluded(song, !song.getExclude());
                // The box is redrawn from getExclude after the write instead of being flipped
                // directly, so it shows what the song reports.
                holder.checkBox.setChecked(song.getExclude());
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final CheckBox checkBox;
            final TextView title;
            final TextView artist;

            Holder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_exclude_song);
                title = (TextView) itemView.findViewById(R.id.tv_item_exclude_song_title);
                artist = (TextView) itemView.findViewById(R.id.tv_item_exclude_song_artist);
            }
        }
    }
}
