/*
 * RecyclerView holder base with a reset step. Subclasses implement clear, and bind calls it first
 * so a recycled row loses what the previous row left.
 */
package com.free.music.mp3.player.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder: bind clears what the previous row left, then subclasses fill in the row.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clear();

    public void bind(int position) {
        clear();
    }
}
