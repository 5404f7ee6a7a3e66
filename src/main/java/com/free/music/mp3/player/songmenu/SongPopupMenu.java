/*
 * Builds and shows the per-song overflow popup and runs the action each row selects. showSongMenu
 * inflates the menu, hands it to showPopup to be placed above or below the tapped view, then wires
 * one click listener per row. Each listener first dismisses the popup held in the shared
 * popupWindow field, then calls the player, an editor activity, a dialog or a file helper. The
 * tapped view's Long tag decides between the add-to-playlist and remove-from-playlist rows and
 * whether the delete row appears. The context must be an Activity, because the placement code
 * reads its window manager.
 */
package com.free.music.mp3.player.songmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.editor.RingtoneEditActivity;
import com.free.music.mp3.player.ui.editor.RingtoneEditUtils;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.free.music.mp3.player.ui.tageditor.DialogEditTagSong;
import com.free.music.mp3.player.ui.theme.ThemeColors;
import com.free.music.mp3.player.ui.theme.ThemeManager;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.file.FileOperations;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance serves one screen and reuses its popupWindow field across calls, so a new menu
 * replaces the previous one.
 */
public class SongPopupMenu {

    /**
     * Must be an Activity: showPopup casts it to read display metrics, and it also starts
     * activities and builds the dialogs.
     */
    private final Context context;
    private final RingtoneSetter ringtoneHelper;
    private ShareNotifier actionHelper;
    private FragmentManager fragmentManager;
    /**
     * Holds only the most recently shown popup; every row listener dismisses whatever this field
     * holds when the click arrives.
     */
    private PopupWindow popupWindow;

    private String pendingTag = "";

    /**
     * The fragment manager is kept only for showing the tag editor dialog.
     */
    public SongPopupMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.ringtoneHelper = new RingtoneSetter(context);
        this.actionHelper = new ShareNotifier(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Places popupView next to anchorView and shows one of its two arrow images so the arrow
     * points at the anchor.
     */
    private void showPopup(View anchorView, View popupView) {
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        AppUtils.setupPopupWindow(popupWindow, false);

        // The transparent background drawable lets the focusable, outside-touchable popup close on
        // a tap outside it or on back.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView arrowPopupUp = (ImageView) popupView.findViewById(R.id.pw_song_arrow_up);
        ImageView arrowPopUpBottom = (ImageView) popupView.findViewById(R.id.pw_song_arrow_down);

        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);

        // Anchor bounds in screen coordinates, so they can be compared with screen height below.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager winManager = ((Activity) context).getWindowManager();

        winManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Worst-case popup height is six item heights; for example, if the dimension resolves to
        // 48 px, the limit is 288 px.
        int maxHeightPopup = (int) context.getResources().getDimension(R.dimen
                .dp_popup_threshold_one_item) * 6;
        int heightArrow = (int) context.getResources().getDimension(R.dimen
                .dp_popup_arrow);

        // Show below the anchor when there is not enough room above it
        if (anchorRect.top < maxHeightPopup + anchorView.getHeight()) {
            arrowPopUpBottom.setVisibility(View.GONE);
            arrowPopupUp.setVisibility(View.VISIBLE);
            // Offsets are measured from the top-right corner: half the anchor width in from the
            // right, and the arrow height above the anchor's bottom so the up arrow overlaps the
            // anchor.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth() / 2,
                    anchorRect.bottom - heightArrow);
        } else {
            arrowPopUpBottom.setVisibility(View.VISIBLE);
            arrowPopupUp.setVisibility(View.GONE);
            // With BOTTOM gravity the y offset counts up from the screen bottom, so heightPixels
            // minus anchor top, minus the arrow height, puts the popup's bottom just below the
            // anchor's top edge.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT,
                    anchorView.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - heightArrow);
        }
    }


    /**
     * Precondition: view's tag must be a non-null Long, because it is unboxed twice below. A tag
     * above zero is read as a playlist id; a tag below zero hides delete.
     */
    public void showSongMenu(final View view, final Song song, final int position, final ArrayList<Song> songs) {

        // Closes any menu still open from an earlier call before the field is overwritten.
        if (popupWindow != null)
            popupWindow.dismiss();

        final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_more_song, null);

        // Shown before the listeners are set; every listener reads popupWindow at click time,
        // which by then refers to this popup.
        showPopup(view, popupView);

        ThemeColors colors = ThemeManager.getInstance().getThemeColors();

        popupView.findViewById(com.utility.R.id.container).setBackgroundResource
                (colors.backgroundRes);

        LinearLayout layoutPlay = (LinearLayout) popupView.findViewById(R.id.pw_song_play);
        layoutPlay.setBackgroundResource(R.color.white);
        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Replaces the queue with the whole list and starts at the tapped index, so songs
                // and position must match.
                MusicPlayer2.openQueue(songs, position, true);
            }
        });


        LinearLayout layoutPlayNext = (LinearLayout) popupView.findViewById(R.id.pw_song_play_next);
        layoutPlayNext.setBackgroundResource(R.color.white);
        layoutPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Songs are matched by cursorId, not by object identity, so the current song can't
                // be queued after itself.
                if (MusicPlayer2.getCurrentSong().cursorId != song.cursorId) {
                    MusicPlayer2.playNext(song);
                } else {
                    AppUtils.showMessage(context, R.string.msg_cannot_playnext_playing_song);
                }
            }
        });

        LinearLayout layoutAddQueue = (LinearLayout) popupView.findViewById(R.id.pw_add_song_to_queue);
        layoutAddQueue.setBackgroundResource(R.color.white);
        layoutAddQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                MusicPlayer2.addToQueue(song);
            }
        });

        LinearLayout layoutMakeRingtone = (LinearLayout) popupView.findViewById(R.id.pw_make_ringtone);
        layoutMakeRingtone.setBackgroundResource(R.color.white);
        layoutMakeRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                String path = song.data;
                // Unsupported formats stop here with a message, before any Uri or Intent is built.
                if (!RingtoneEditUtils.isEditSupported(path)) {
                    AppUtils.showMessage(context, R.string.msg_not_support_edit_audio_file);
                    return;
                }

                Uri uri = Uri.parse(path);

                if (uri == null) {
                    AppUtils.showMessage(context, R.string.parse_uri_fail);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());

                // Only MainActivity gets request code 1234 and so receives the editor's result;
                // other contexts start the editor without a result.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).startActivityForResult(intent, 1234);
                } else {
                    context.startActivity(intent);
                }
            }

        });


        LinearLayout layoutSetRingtone = (LinearLayout) popupView.findViewById(R.id.pw_set_as_ringtone);
        layoutSetRingtone.setBackgroundResource(R.color.white);
        layoutSetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Delegates the ringtone change to the RingtoneSetter made in the constructor.
                ringtoneHelper.setAsRingtone(song);
            }
        });

        LinearLayout layoutShare = (LinearLayout) popupView.findViewById(R.id.pw_share_song);
        layoutShare.setBackgroundResource(R.color.white);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AppUtils.shareSong(context, song);
            }
        });


        LinearLayout layoutAddPlaylist = (LinearLayout) popupView.findViewById(R.id.pw_song_add_playlist);
        layoutAddPlaylist.setBackgroundResource(R.color.white);

        // A positive tag turns this row into remove-from-playlist, with a different label and
        // icon. Zero or a negative tag keeps the add-to-playlist behaviour.
        if ((Long) view.getTag() > 0) { //Playlist Id
            TextView title = (TextView) popupView.findViewById(R.id.tv_song_add_playlist);
            ImageButton button = (ImageButton) popupView.findViewById(R.id.ib_add_song_to_playlist);
            title.setText(R.string.mi_remove_from_playlist);

            button.setImageResource(R.drawable.ic_more_sub);

            layoutAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The playlist id is read from the tag again at click time, not captured when
                    // the menu is built.
                    MusicPlayer2.removeFromPlaylist(song, (Long)view.getTag());
                }
            });
        } else {
            layoutAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The picker activity receives only the song id under the SONG_ID extra.
                    Intent intent = new Intent(context, SongToPlaylistActivity.class);
                    intent.putExtra("SONG_ID", song.getId());
                    context.startActivity(intent);
                }
            });
        }


        LinearLayout layoutAddFavorite = (LinearLayout) popupView.findViewById(R.id.pw_song_add_favorite);
        layoutAddFavorite.setBackgroundResource(R.color.white);
        layoutAddFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                MusicPlayer2.addToFavorites(song);
            }
        });

        LinearLayout layoutSongRename = (LinearLayout) popupView.findViewById(R.id.pw_song_rename);
        layoutSongRename.setBackgroundResource(R.color.white);
        layoutSongRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Rename is blocked only while this exact song is playing; a paused current song
                // can still be renamed.
                if (MusicPlayer2.isPlaying() && (MusicPlayer2.getCurrentSong().cursorId == song.cursorId)) {
                    AppUtils.showMessage(context, R.string.msg_song_playing_song_rename);
                    return;
                }
                MusicPlayer2.renameSong(context, song);
            }
        });

        LinearLayout layoutSongDelete = (LinearLayout) popupView.findViewById(R.id.pw_song_delete);
        View spLayoutSongDelete = popupView.findViewById(R.id.spDeleteSong);
        layoutSongDelete.setBackgroundResource(R.color.white);

        // A negative tag hides both the delete row and its separator. A tag of zero or above keeps
        // delete, so plain song lists and playlists both show it.
        if ((Long) view.getTag() < 0) {
            layoutSongDelete.setVisibility(View.GONE);
            spLayoutSongDelete.setVisibility(View.GONE);
        } else {
            layoutSongDelete.setVisibility(View.VISIBLE);
            spLayoutSongDelete.setVisibility(View.VISIBLE);
            layoutSongDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showDeleteConfirm(song);
                }
            });
        }

        LinearLayout layoutSongEdit = (LinearLayout) popupView.findViewById(R.id.pw_edit_tag);
        View spLayoutSongEdit = popupView.findViewById(R.id.spEditTag);

        // When tag editing is disabled for this path, the row and its separator are hidden and no
        // listener is attached.
        if (FileOperations.isTagEditDisabled(context, song.getData())) {
            layoutSongEdit.setVisibility(View.GONE);
            spLayoutSongEdit.setVisibility(View.GONE);
        } else {
            layoutSongEdit.setVisibility(View.VISIBLE);
            spLayoutSongEdit.setVisibility(View.VISIBLE);
            layoutSongEdit.setBackgroundResource(R.color.white);
            layoutSongEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showEditTagDialog(song);
                }
            });
        }

        LinearLayout layoutProperties = (LinearLayout) popupView.findViewById(R.id.pw_song_properties);
        layoutProperties.setBackgroundResource(R.color.white);
        layoutProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showProperties(context, song);
            }
        });
    }

    /**
     * Static so callers can show properties without a menu instance. Values come straight from the
     * Song fields, plus file size, type and modified date read from song.data.
     */
    public static void showProperties(Context context, Song song) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_properties_song, null);
        TextView tvNameSong = (TextView) dialogView.findViewById(R.id.tv_song_name);
        TextView tvNameAlbum = (TextView) dialogView.findViewById(R.id.tv_album_name);
        TextView tvNameArtist = (TextView) dialogView.findViewById(R.id.tv_artist_name);
        TextView tvLocation = (TextView) dialogView.findViewById(R.id.tv_location);
        TextView tvSize = (TextView) dialogView.findViewById(R.id.tv_file_size);
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_file_type);
        TextView tvModified = (TextView) dialogView.findViewById(R.id.tv_file_modified);

        tvNameSong.setText(song.title);
        tvNameAlbum.setText(song.albumName);
        tvNameArtist.setText(song.artistName);
        tvLocation.setText(song.data);
        // File.length returns 0 for a missing file, so a stale path shows a zero size instead of
        // failing.
        tvSize.setText(FileOperations.formatFileSize(new File(song.data).length()));
        tvType.setText(FileOperations.getFileType(song.data));
        tvModified.setText(FileOperations.formatLastModified(song.data, FileOperations.getDateFormat(context)));

        // The second customView argument wraps the properties layout in a scroll view, so long
        // paths or small screens don't cut it off.
        new MaterialDialog.Builder(context)
                .title(R.string.tt_file_properties)
                .customView(dialogView, true)
                .positiveText(R.string.ok)
                .show();
    }

    public void showEditTagDialog(Song song) {
        // Relies on the FragmentManager passed to the constructor; the dialog is added under the
        // tag "EditSongTag".
        DialogEditTagSong.newInstance(song).show(fragmentManager, "EditSongTag");
    }

    /**
     * Nothing is deleted until the user confirms with the positive button; cancel just closes the
     * dialog.
     */
    public void showDeleteConfirm(final Song song) {
        new MaterialDialog.Builder(context)
                .content(R.string.confirm_delete_song)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Without a permission requirement the song is deleted at once. Otherwise
                        // the delete is stored on the BaseActivity as a pending ActionRequest
                        // before permission is requested. A context that is not a BaseActivity
                        // gets neither path, so nothing happens.
                        if (!FileOperations.requiresPermission(context, song)) {
                            MusicPlayer2.deleteSong(context, song);
                        } else if (context instanceof BaseActivity) {
                            ((BaseActivity) context).setPendingAction(new ActionRequest(ActionRequest.ActionType.DELETE, song));
                            FileOperations.requestPermission(context);
                        }
                    }
                })
                .build()
                .show();
    }
}
