package com.free.music.mp3.player.ui.folder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.LibraryItemActions;
import com.free.music.mp3.player.songmenu.MenuAction;
import com.free.music.mp3.player.songmenu.SongMenu;

import java.util.List;

/**
 * Folder rows: name and path; a tap plays the folder, the menu button opens SongMenu.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.tvTitle.setText(folder.getName());
        holder.tvSubtitle.setText(folder.getPath());
        holder.ivCover.setImageResource(R.drawable.ic_img_folder_default);
        holder.itemView.setOnClickListener(v -> itemActions.dispatchAction(folder, MenuAction.PLAY));
        holder.ibMore.setOnClickListener(v -> songMenu.show(v, folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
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
