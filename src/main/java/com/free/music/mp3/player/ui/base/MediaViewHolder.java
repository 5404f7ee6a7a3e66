/*
 * Looks up the cover, title, subtitle and more-button views once, when the holder is created.
 * Adapters can then fill them on every bind without searching the row's view tree again.
 */
package com.free.music.mp3.player.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * A row (or grid cell) of item_media, shared by the album, artist, folder and playlist lists.
 */
public class MediaViewHolder extends RecyclerView.ViewHolder {
    public final ImageView ivCover;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final View ibMore;

    public MediaViewHolder(View itemView) {
        super(itemView);
        // Each field is null when the inflated layout lacks that id. ibMore is typed as a plain
        // View, so any view type can serve as the more button.
        ivCover = itemView.findViewById(R.id.iv_media_cover);
        tvTitle = itemView.findViewById(R.id.tv_media_title);
        tvSubtitle = itemView.findViewById(R.id.tv_media_subtitle);
        ibMore = itemView.findViewById(R.id.ib_media_more);
    }
}
