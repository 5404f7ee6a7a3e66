/*
 * Binds the list it was given, without copying it, so changes the caller makes to that list show
 * after a notify. The view type is 0 for list rows and 1 for grid cells, and it picks which layout
 * the holders inflate. Each bind fills the title, the subtitle and the cover, and hooks the tap
 * and menu buttons to shared LibraryItemActions and SongMenu instances.
 */
package com.free.music.mp3.player.ui.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.LibraryItemActions;
import com.free.music.mp3.player.songmenu.MenuAction;
import com.free.music.mp3.player.songmenu.SongMenu;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.ui.base.MediaViewHolder;

import java.util.List;

/**
 * Album rows (or grid cells): a tap plays the album, the menu button opens SongMenu.
 */
public class AlbumAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    private final Context context;
    private final List<Album> albums;
    private final LibraryItemActions itemActions;
    private final SongMenu songMenu;
    private boolean gridMode;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        this.itemActions = new LibraryItemActions(context);
        this.songMenu = new SongMenu(context);
    }

    /**
     * Does not refresh by itself; the caller must call notifyDataSetChanged so that holders are
     * recreated with the other layout.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item has the same type, so switching modes only replaces holders after a notify.
        return gridMode ? 1 : 0;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_media_grid : R.layout.item_media;
        return new MediaViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.tvTitle.setText(album.getAlbumName());
        // The track count both selects the plural form and fills it in, e.g. "Artist · 12 tracks".
        holder.tvSubtitle.setText(album.getArtistName() + " · "
                + context.getResources().getQuantityString(R.plurals.n_tracks, album.getNoOfTracks(), album.getNoOfTracks()));
        AppUtils.loadSongCover(context, album.getAlbumArtUri(), R.drawable.ic_img_album_default, holder.ivCover);
        // Listeners are set again on every bind, so a recycled holder acts on the album it
        // currently shows.
        holder.itemView.setOnClickListener(v -> itemActions.dispatchAction(album, MenuAction.PLAY));
        holder.ibMore.setOnClickListener(v -> songMenu.show(v, album));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
