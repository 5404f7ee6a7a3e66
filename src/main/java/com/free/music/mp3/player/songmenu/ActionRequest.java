/*
 * Holds a pending delete, rename or tag edit with its arguments so the work can run later through
 * execute. execute switches on the action type and, for each type, picks a Song path or a
 * library-item path. Song deletes and renames go to MusicPlayer2, and other items go to a new
 * LibraryItemActions built from the given context. Tag edits run only for a Song, through
 * TagEditorTask.
 */
package com.free.music.mp3.player.songmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.ui.tageditor.TagEditorCallbacks;
import com.free.music.mp3.player.ui.tageditor.TagEditorTask;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.Collections;
import java.util.Map;

/**
 * A deferred library or song action, kept so it can be run by execute once file permission is
 * available.
 */
public class ActionRequest {
    public enum ActionType {
        DELETE, RENAME, EDITAG
    }

    public ActionType actionType;

    /**
     * Layout by type. DELETE: [item]. RENAME: [item, new name], or [song, String, String] for a
     * Song. EDITAG: [song, Map of tags]. execute casts without checks, so a different layout
     * throws.
     */
    public Object[] args;

    public ActionRequest(ActionType actionType, Object... objects) {
        this.actionType = actionType;
        this.args = objects;
    }

    public void execute(final Context context) {
        switch (actionType) {
            case DELETE:
                // A Song is removed through the player service. Any other object is passed to
                // LibraryItemActions.deleteItem, which shows its own progress and result message.
                if (args[0] instanceof Song) {
                    MusicPlayer2.deleteSong(context, (Song) args[0]);
                } else {
                    new LibraryItemActions(context).deleteItem(args[0]);
                }

                break;
            case RENAME:
                if (args[0] instanceof Song) {
                    // A Song rename reads two strings, args[1] and args[2]. Other items read only
                    // args[1].
                    MusicPlayer2.renameSong(context, (Song) args[0], (String) args[1], (String) args[2]);
                } else {
                    new LibraryItemActions(context).renameItem(args[0], (String) args[1]);
                }
                break;
            case EDITAG:
                // An object that is not a Song gets no tag edit, and this case ends with no
                // message.
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    Map editListTags = (Map) args[1];
                    new TagEditorTask(context, new TagEditorCallbacks.TagEditorListener() {
                        @Override
                        public void onSuccess() {
                            AppUtils.showMessage(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onFailure() {
                            // The failure message is posted to the main looper so it shows on the
                            // UI thread whatever thread reports the failure. The success message
                            // is shown directly.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showMessage(context, R.string.edit_tag_fail);
                                }
                            });
                        }
                    }).execute(new TagEditorTask.TagEditorParams(song,
                            Collections.singletonList(song.getData()), editListTags, null));
                }

                break;
        }
    }
}
