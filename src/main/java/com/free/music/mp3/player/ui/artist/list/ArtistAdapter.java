/*
 * Binds the given artist list, without copying it, as list rows (type 0) or grid cells (type 1).
 * Clicks are not handled here; they are reported to the ArtistItemListener, so the owner decides
 * what a tap or the menu button does.
 */
package com.free.music.mp3.player.ui.artist.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.ui.base.MediaViewHolder;

import java.util.List;

/**
 * Artist rows (or grid cells) reporting taps to an ArtistItemListener.
 */
public class ArtistAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    private final Context context;
    private final List<Artist> artists;
    private final ArtistItemListener listener;
    /**
     * Changing it needs a notifyDataSetChanged from the caller before holders switch layout.
     */
    private boolean gridMode;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistItemListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 1 : 0;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_media_grid : R.layout.item_media;
        return new MediaViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.tvTitle.setText(artist.getArtistName());
        // Shows both counts with their plural forms, e.g. "3 albums · 12 tracks".
        holder.tvSubtitle.setText(context.getResources().getQuantityString(R.plurals.n_albums, artist.getNoOfAlbums(), artist.getNoOfAlbums())
                + " · " + context.getResources().getQuantityString(R.plurals.n_tracks, artist.getNoOfTracks(), artist.getNoOfTracks()));
        AppUtils.loadSongCover(context, artist.getArtistArtUri(), R.drawable.ic_img_artist_default, holder.ivCover);
        // The position is read at click time with getAdapterPosition, not captured at bind time,
        // so it follows later moves in the list.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, artist, holder.getAdapterPosition()));
        // Only the artist is passed; the listener has to find the anchor view itself.
        holder.ibMore.setOnClickListener(v -> listener.onItemMenuClick(artist));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
