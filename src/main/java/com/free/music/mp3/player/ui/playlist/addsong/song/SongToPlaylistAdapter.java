/*
 * Shows playlists as checkable rows and keeps the ids the user has ticked, so a caller can read
 * them when the user confirms. Rows are created by inflateViewHolder and filled by
 * ViewHolder.bind, which reads the shared selectedPlaylistIds and currentPlaylistId. A tap on a
 * row or on its checkbox toggles an id in that list and then redraws every row, so each checkbox
 * shows the list's state rather than its own.
 */
package com.free.music.mp3.player.ui.playlist.addsong.song;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseViewHolder;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistAdapter extends RecyclerView.Adapter {
    private List<Playlist> playlists;
    private Context context;
    /**
     * Ids of ticked playlists. The contains check before each add keeps one entry per id, and the
     * order follows the order of the taps.
     */
    private List<Long> selectedPlaylistIds = new ArrayList<>();
    /**
     * Id of the playlist the songs are taken from; -1 turns the self-target check off.
     */
    private long currentPlaylistId = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * The playlist list is kept by reference, so later changes to it show up only after a notify
     * call.
     */
    public SongToPlaylistAdapter(Context context, List<Playlist> chosenPlaylistList, long currentPlaylistId) {
        this.context = context;
        this.playlists = chosenPlaylistList;
        this.currentPlaylistId = currentPlaylistId;
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist_add_song, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;
        @BindView(R.id.tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;
        @BindView(R.id.cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {
            tvItemSongToPlName.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            Playlist playlist = playlists.get(position);
            ivItemSongToPlAvatar.setImageResource(R.drawable.ic_img_playlist_default);
            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());
            // Checked state is set both ways because a recycled row would otherwise keep the state
            // of the row it showed before.
            if (selectedPlaylistIds.contains(playlist.getId())) {
                cbItemPlaylistSelected.setChecked(true);
            } else {
                cbItemPlaylistSelected.setChecked(false);
            }
            // the playlist the songs come from cannot be chosen as a target
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                cbItemPlaylistSelected.setEnabled(false);
            }else{
                cbItemPlaylistSelected.setEnabled(true);
            }
            // Listeners are set again on every bind so they refer to this row's playlist and not
            // to the one a recycled row held before.
            cbItemPlaylistSelected.setOnClickListener(view -> onCheckBoxClick(playlist, view));
            itemView.setOnClickListener(view -> onRowClick(playlist, view));
        }

        /**
         * Toggles the playlist's id in the selection. For the source playlist it shows a message
         * and changes nothing. notifyDataSetChanged then rebinds every row so the checkboxes match
         * the list.
         */
        private void onCheckBoxClick(Playlist playlist, View view){
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                AppUtils.showMessage(context, R.string.msg_add_playlist_to_self);
                return;
            }

            if (selectedPlaylistIds.contains(playlist.getId())) {
                selectedPlaylistIds.remove(playlist.getId());
            } else {
                selectedPlaylistIds.add(playlist.getId());
            }
            notifyDataSetChanged();
        }

        /**
         * Same toggle as onCheckBoxClick for taps on the rest of the row, so both targets give the
         * same result.
         */
        private void onRowClick(Playlist playlist, View view){
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                AppUtils.showMessage(context, R.string.msg_add_playlist_to_self);
                return;
            }

            if (selectedPlaylistIds.contains(playlist.getId())) {
                selectedPlaylistIds.remove(playlist.getId());
            } else {
                selectedPlaylistIds.add(playlist.getId());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so later taps still change what the caller holds.
     */
    public List<Long> getSelectedPlaylistIds() {
        return selectedPlaylistIds;
    }
}
