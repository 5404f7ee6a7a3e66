package com.free.music.mp3.player.ui.playlist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.SongMenu;

import java.util.List;

/**
 * Playlist rows: a tap opens the playlist (PlaylistListFragment.openPlaylist), the menu button
 * opens SongMenu.
 */
public class PlaylistListAdapter extends RecyclerView.Adapter<PlaylistListAdapter.ViewHolder> {

    private final Context context;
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.tvTitle.setText(playlist.getShowedPlaylistName());
        holder.tvSubtitle.setText("");
        holder.ivCover.setImageResource(R.drawable.ic_img_playlist_default);
        holder.itemView.setOnClickListener(v -> fragment.openPlaylist(playlist));
        holder.ibMore.setOnClickListener(v -> songMenu.show(v, playlist));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover;
        final TextView tvTitle;
        final TextView tvSubtitle;
        final View ibMore;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_media_cover);
            tvTitle = itemView.findViewById(R.id.tv_media_title);
            tvSubtitle = itemView.findViewById(R.id.tv_media_subtitle);
            ibMore = itemView.findViewById(R.id.ib_media_more);
        }
    }
}
