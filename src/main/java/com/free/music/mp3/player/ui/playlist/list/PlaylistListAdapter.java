/*
 * Binds each Playlist to a shared MediaViewHolder row and sends taps back to PlaylistListFragment.
 * The list is the fragment's own instance, which the fragment changes and then notifies. One
 * SongMenu, made with the adapter, serves every row's menu button.
 */
package com.free.music.mp3.player.ui.playlist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.SongMenu;
import com.free.music.mp3.player.ui.base.MediaViewHolder;

import java.util.List;

/**
 * Playlist rows: a tap opens the playlist (PlaylistListFragment.openPlaylist), the menu button
 * opens SongMenu.
 */
public class PlaylistListAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    private final Context context;
    /**
     * Not copied: the fragment's changes show up on its next notify.
     */
    private final List<Playlist> playlists;
    private final PlaylistListFragment fragment;
    private final SongMenu songMenu;

    public PlaylistListAdapter(Context context, List<Playlist> playlists, PlaylistListFragment fragment) {
        this.context = context;
        this.playlists = playlists;
        this.fragment = fragment;
        this.songMenu = new SongMenu(context);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        // Uses getShowedPlaylistName rather than the stored name field.
        holder.tvTitle.setText(playlist.getShowedPlaylistName());
        // Cleared on every bind because holders are recycled and could keep another row's text.
        holder.tvSubtitle.setText("");
        // Every row gets the same default cover.
        holder.ivCover.setImageResource(R.drawable.ic_img_playlist_default);
        // Captures the Playlist, not the position, so the tap opens the row that was bound.
        holder.itemView.setOnClickListener(v -> fragment.openPlaylist(playlist));
        holder.ibMore.setOnClickListener(v -> songMenu.show(v, playlist));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}
