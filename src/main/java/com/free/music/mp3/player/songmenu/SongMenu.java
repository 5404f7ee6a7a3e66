/*
 * Shows a popup of actions for a library item, anchored to a view and placed above or below it
 * depending on the room available. Each tapped entry dismisses the popup and sends its action with
 * the item to a LibraryItemActions handler. Which entries appear depends on the item's type:
 * favorites, rename and delete are hidden for some playlists. The blacklist entry shows only for
 * folders, where it toggles both the stored exclude list and the database flag.
 */
package com.free.music.mp3.player.songmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.ui.theme.ThemeColors;
import com.free.music.mp3.player.ui.theme.ThemeManager;
import com.free.music.mp3.player.utils.AppUtils;

public class SongMenu {
  /**
   * The popup currently showing; click listeners read this field when tapped, and show() dismisses
   * it before building a new one.
   */
  private PopupWindow popupWindow;
  
  private final LibraryItemActions actionHandler;
  
  private final Context context;
  
  /**
   * The context must be an Activity, since positionPopup casts it to read the display size.
   */
  public SongMenu(Context context) {
    this.context = context;
    this.actionHandler = new LibraryItemActions(context);
  }
  
  /**
   * Creates and shows the popup straight away; show() then fills in and hides entries in the view
   * that is already showing.
   */
  private void positionPopup(View anchor, View popupView) {
    // The popup is focusable so it takes touches and back presses.
    this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ImageView arrowUp = (ImageView)popupView.findViewById(R.id.pw_arrow_up);
    ImageView arrowDown = (ImageView)popupView.findViewById(R.id.pw_arrow_down);
    // Anchor bounds in screen coordinates, so they can be compared with the display height.
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    Rect anchorRect = new Rect();
    anchorRect.left = location[0];
    anchorRect.top = location[1];
    anchorRect.right = anchorRect.left + anchor.getWidth();
    anchorRect.bottom = anchorRect.top + anchor.getHeight();
    DisplayMetrics dm = new DisplayMetrics();
    ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Room needed above the anchor is nine times the per-item threshold dimension; with that
    // dimension at 40 px the room is 360 px.
    int spaceConstant = (int)this.context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 9;
    int arrowGap = (int)this.context.getResources().getDimension(R.dimen.dp_popup_arrow);
    // Not enough room above the anchor: show the popup below it with the upper arrow.
    if (anchorRect.top < spaceConstant + anchor.getHeight()) {
      arrowDown.setVisibility(View.GONE);
      arrowUp.setVisibility(View.VISIBLE);
      // With RIGHT gravity the x offset counts from the screen's right edge; y puts the popup's
      // top at the anchor's bottom, raised by the arrow gap so the arrow overlaps the anchor.
      this.popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, anchor.getWidth() / 2, anchorRect.bottom - arrowGap);
    } else {
      arrowDown.setVisibility(View.VISIBLE);
      arrowUp.setVisibility(View.GONE);
      // With BOTTOM gravity the y offset counts up from the screen bottom, so heightPixels minus
      // the anchor top puts the popup's bottom at the anchor's top, lowered by the arrow gap; for
      // example 1920 - 800 - 20 = 1100.
      this.popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() / 2, dm.heightPixels - anchorRect.top - arrowGap);
    } 
  }
  
  /**
   * Builds a fresh view on each call. The item can be any library object, and only Playlist and
   * Folder change which entries appear. Every listener captures the item and passes it unchanged
   * to dispatchAction.
   */
  public void show(View anchor, Object item) {
    if (this.popupWindow != null)
      this.popupWindow.dismiss(); 
    View popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_more, null);
    positionPopup(anchor, popupView);
    ThemeColors colors = ThemeManager.getInstance().getThemeColors();
    // Theme background for the container; each entry is then set to white on its own.
    popupView.findViewById(com.utility.R.id.container).setBackgroundResource(colors.backgroundRes);
    // Play, shuffle, play next, add to queue, share and add to playlist show for every item type.
    LinearLayout playLayout = (LinearLayout)popupView.findViewById(R.id.pw_play);
    playLayout.setBackgroundResource(R.color.white);
    playLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.PLAY);
          }
        });
    LinearLayout shuffleLayout = (LinearLayout)popupView.findViewById(R.id.pw_shuffle_all);
    shuffleLayout.setBackgroundResource(R.color.white);
    shuffleLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.SHUFFLE_ALL);
          }
        });
    LinearLayout playNextLayout = (LinearLayout)popupView.findViewById(R.id.pw_play_next);
    playNextLayout.setBackgroundResource(R.color.white);
    playNextLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.PLAY_NEXT);
          }
        });
    LinearLayout addToQueLayout = (LinearLayout)popupView.findViewById(R.id.pw_add_to_queue);
    addToQueLayout.setBackgroundResource(R.color.white);
    addToQueLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.ADD_TO_QUEUE);
          }
        });
    LinearLayout shareLayout = (LinearLayout)popupView.findViewById(R.id.pw_share);
    shareLayout.setBackgroundResource(R.color.white);
    shareLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.SHARE);
          }
        });
    LinearLayout addToPlayListLayout = (LinearLayout)popupView.findViewById(R.id.pw_add_playlist);
    addToPlayListLayout.setBackgroundResource(R.color.white);
    addToPlayListLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.ADD_TO_PLAY_LIST);
          }
        });
    LinearLayout addToFavoriteLayout = (LinearLayout)popupView.findViewById(R.id.pw_add_favorite);
    View favoriteSpaceView = popupView.findViewById(R.id.spAddPlaylist);
    addToFavoriteLayout.setBackgroundResource(R.color.white);
    // A playlist flagged as favorite cannot be added to favorites, so the entry and its spacer are
    // hidden and no listener is set.
    if (item instanceof Playlist && ((Playlist)item).getFavorite()) {
      addToFavoriteLayout.setVisibility(View.GONE);
      favoriteSpaceView.setVisibility(View.GONE);
    } else {
      addToFavoriteLayout.setVisibility(View.VISIBLE);
      favoriteSpaceView.setVisibility(View.VISIBLE);
      addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              popupWindow.dismiss();
              actionHandler.dispatchAction(item, MenuAction.ADD_TO_FAVORITES);
            }
          });
    } 
    final LinearLayout addToBlacklistLayout = (LinearLayout)popupView.findViewById(R.id.pw_add_blacklist);
    final View blackListSpaceView = popupView.findViewById(R.id.sp_blacklist);
    final TextView txtBlack = (TextView)popupView.findViewById(R.id.tv_blacklist);
    final ImageButton icBlack = (ImageButton)popupView.findViewById(R.id.ib_blacklist);
    addToBlacklistLayout.setBackgroundResource(R.color.white);
    // The blacklist state is read once when the menu opens, so the label and the action chosen
    // here match the database flag at that moment.
    if (item instanceof Folder) {
      addToBlacklistLayout.setVisibility(View.VISIBLE);
      blackListSpaceView.setVisibility(View.VISIBLE);
      if (DatabaseManager.getInstance().getDaoHelper().isExcludeFolder(((Folder)item).getId())) {
        icBlack.setImageResource(R.drawable.ic_remove_blacklist);
        txtBlack.setText(R.string.s_remove_from_blacklist);
        addToBlacklistLayout.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                popupWindow.dismiss();
                Folder folder = (Folder)item;
                // Removes the path from the preference list, then clears the database flag,
                // keeping both stores in step.
                FolderBlacklist.removeExcludedFolder(context, folder.getPath());
                DatabaseManager.getInstance().getDaoHelper().excludeFolder(folder, false);
                AppUtils.showMessage(context, "'" + folder.getName() + "' " + LocaleContextWrapper.wrapContext(context).getString(R.string.txt_show_folder));
              }
            });
      } else {
        icBlack.setImageResource(R.drawable.ic_blacklist);
        txtBlack.setText(R.string.s_add_to_blacklist);
        addToBlacklistLayout.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                popupWindow.dismiss();
                Folder folder = (Folder)item;
                // Adds the path to the preference list and sets the database flag, the reverse of
                // the remove branch; the message joins the quoted folder name with a localized
                // text.
                FolderBlacklist.addExcludedFolder(context, folder.getPath());
                DatabaseManager.getInstance().getDaoHelper().excludeFolder(folder, true);
                AppUtils.showMessage(context, "'" + folder.getName() + "' " + LocaleContextWrapper.wrapContext(context).getString(R.string.txt_hidden_folder));
              }
            });
      } 
    } else {
      addToBlacklistLayout.setVisibility(View.GONE);
      blackListSpaceView.setVisibility(View.GONE);
    } 
    LinearLayout renameLayout = (LinearLayout)popupView.findViewById(R.id.pw_rename);
    renameLayout.setBackgroundResource(R.color.white);
    View renameSpaceView = popupView.findViewById(R.id.sp_rename);
    // Favorite playlists and playlists with a negative id get no rename entry.
    if (item instanceof Playlist && (((Playlist)item).getFavorite() || ((Playlist)item).getId() < 0L)) {
      renameLayout.setVisibility(View.GONE);
      renameSpaceView.setVisibility(View.GONE);
    } else {
      renameLayout.setVisibility(View.VISIBLE);
      renameSpaceView.setVisibility(View.VISIBLE);
      renameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              popupWindow.dismiss();
              // The SendAnywhere folder must keep its name.
              if (item instanceof Folder && ((Folder)item).getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString() + "/SendAnywhere")) {
                AppUtils.showMessage(context, R.string.s_cannot_rename_smartshare_folder);
                return;
              } 
              actionHandler.dispatchAction(item, MenuAction.RENAME);
            }
          });
    } 
    LinearLayout deleteLayout = (LinearLayout)popupView.findViewById(R.id.pw_delete);
    deleteLayout.setBackgroundResource(R.color.white);
    // Playlists with a negative id hide delete; no spacer is toggled here, unlike the other hidden
    // entries.
    if (item instanceof Playlist && ((Playlist)item).getId() < 0L) {
      deleteLayout.setVisibility(View.GONE);
    } else {
      deleteLayout.setVisibility(View.VISIBLE);
    } 
    // The listener is attached even when the entry is hidden, but a GONE view takes no taps.
    deleteLayout.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            popupWindow.dismiss();
            actionHandler.dispatchAction(item, MenuAction.DELETE);
          }
        });
  }
}
