/*
 * Shows the player's current queue in a RecyclerView, copying it from MusicPlayer2 into its own
 * list. Each bind asks MusicPlayer2 for the queue position to place the playing mark, and a tap
 * hands the row index back to MusicPlayer2 to play. PlayingListFragment feeds it through setSongs
 * and calls refreshPlayingState on playback events.
 */
package com.free.music.mp3.player.ui.player.fragments.playing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;

import java.util.ArrayList;
import java.util.List;

/**
 * The playing queue, with the playing row marked. Tapping a row plays that song of the queue.
 */
public class PlayingAdapter extends RecyclerView.Adapter<PlayingAdapter.ViewHolder> {
    private final Context context;
    /**
     * Own copy of the queue, so later changes to the player's list reach the rows only through
     * setSongs.
     */
    private final List<Song> songs = new ArrayList<>();

    public PlayingAdapter(Context context) {
        this.context = context;
    }

    public void setSongs(List<Song> queue) {
        // A null queue leaves the list empty, so getItemCount is 0 rather than failing.
        songs.clear();
        if (queue != null) {
            songs.addAll(queue);
        }
        notifyDataSetChanged();
    }

    /**
     * Reloads the queue and marks the row of the song now playing.
     */
    public void refreshPlayingState() {
        // Reloads the whole queue, not just the mark: every row is rebound, so the old mark is
        // cleared and the new one set in one pass.
        setSongs(MusicPlayer2.getPlayingQueue());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playing_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.tvTitle.setText(song.title);
        holder.tvArtist.setText(song.artistName);
        // Compares the row index with the player's queue position: with position 3, only row 3
        // shows the mark. INVISIBLE rather than GONE keeps every row the same width.
        holder.vPlayingMark.setVisibility(position == MusicPlayer2.getQueuePosition() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time, not the bound one, because rows can move after
            // binding; NO_POSITION means a layout update is pending and the tap is dropped.
            int row = holder.getAdapterPosition();
            if (row != RecyclerView.NO_POSITION) {
                MusicPlayer2.playSongAt(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View vPlayingMark;
        final TextView tvTitle;
        final TextView tvArtist;

        ViewHolder(View itemView) {
            super(itemView);
            vPlayingMark = itemView.findViewById(R.id.v_item_playing_mark);
            tvTitle = itemView.findViewById(R.id.tv_item_playing_title);
            tvArtist = itemView.findViewById(R.id.tv_item_playing_artist);
        }
    }
}
