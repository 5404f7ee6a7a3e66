/*
 * Binds Song rows from a list the adapter holds by reference, not by copy. Changes the owner makes
 * to that list appear only after it calls a notify method. Each bind fills the two texts and
 * starts a Glide thumbnail load of the cover through SongImageLoader. It also stamps the menu
 * button with the current playlist id and attaches row and menu handlers that report to
 * SongItemListener.
 */
package com.free.music.mp3.player.ui.songs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.imaging.SongImageLoader;

import java.util.ArrayList;

/**
 * Song rows (cover, title, artist, menu button) over the caller's own list, which the caller
 * refills and then notifies. The menu button carries the playlist id as its Long tag, read by
 * SongPopupMenu: 0 for the library, the id inside a playlist, negative for the built-in lists.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Song> songs;
    private SongItemListener listener;
    /**
     * Read only during a bind, so a new id reaches the visible rows once they are bound again.
     */
    private long playlistId = 0;

    public SongAdapter(Context context, ArrayList<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.tvTitle.setText(song.title);
        holder.tvArtist.setText(song.artistName);
        SongImageLoader.RequestParams.of(Glide.with(context), song).setThumbnail(true).build().build().into(holder.ivCover);
        // ViewHolders are recycled, so the tag is set on every bind to keep a reused button from
        // carrying a stale id. The tag is a boxed Long.
        holder.ibMore.setTag(playlistId);
        // The song is captured at bind time, but the position is read at click time. It therefore
        // reflects moves since the bind, and it is -1 (RecyclerView.NO_POSITION) while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> listener.onSongClick(song, holder.getAdapterPosition()));
        holder.ibMore.setOnClickListener(v -> listener.onSongMenuClick(v, song, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvArtist;
        ImageView ibMore;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_item_song_cover);
            tvTitle = itemView.findViewById(R.id.tv_item_song_title);
            tvArtist = itemView.findViewById(R.id.tv_item_song_artist);
            ibMore = itemView.findViewById(R.id.ib_item_song_more);
        }
    }
}
