/*
 * Binds each Folder of a list held by reference to the shared media row layout; the owner refills
 * that list and calls notifyDataSetChanged. Row taps and the more button are handed to
 * LibraryItemActions and SongMenu, each built once in the constructor from the same context and
 * reused for every row.
 */
package com.free.music.mp3.player.ui.folder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.LibraryItemActions;
import com.free.music.mp3.player.songmenu.MenuAction;
import com.free.music.mp3.player.songmenu.SongMenu;
import com.free.music.mp3.player.ui.base.MediaViewHolder;

import java.util.List;

/**
 * Folder rows: name and path; a tap plays the folder, the menu button opens SongMenu.
 */
public class FolderAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    private final Context context;
    private final List<Folder> folders;
    private final LibraryItemActions itemActions;
    private final SongMenu songMenu;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
        this.itemActions = new LibraryItemActions(context);
        this.songMenu = new SongMenu(context);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.tvTitle.setText(folder.getName());
        holder.tvSubtitle.setText(folder.getPath());
        // Set on every bind so a recycled row never keeps another item's image.
        holder.ivCover.setImageResource(R.drawable.ic_img_folder_default);
        holder.itemView.setOnClickListener(v -> itemActions.dispatchAction(folder, MenuAction.PLAY));
        // The menu is anchored to the tapped button view and gets the whole Folder.
        holder.ibMore.setOnClickListener(v -> songMenu.show(v, folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
