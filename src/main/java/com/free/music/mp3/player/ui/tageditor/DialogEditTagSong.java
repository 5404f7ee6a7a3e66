/*
 * Builds a five-field tag editor for one song. Only the song's id travels in the arguments. Each
 * build reloads the song from the database, reads the file's tag with jaudiotagger and fills each
 * field from the tag, or from the library when the tag is empty or unreadable. Save collects the
 * fields into a FieldKey map for an EDITAG ActionRequest. The request runs at once when no extra
 * permission is needed; otherwise it is parked on the BaseActivity before the permission is
 * requested.
 */
package com.free.music.mp3.player.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.ActionRequest;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Edits a song's title, artist, album, genre and year. Saving runs an EDITAG ActionRequest, which
 * waits for the SD card permission (FileOperations.REQUEST_CODE_TREE_URI, handled by
 * BaseActivity) when the file needs it.
 */
public class DialogEditTagSong extends DialogFragment {
    /**
     * Argument key for the song id, which is all the dialog needs to rebuild its content after
     * recreation.
     */
    private static final String SONG_ID = "SONG_ID";
    /**
     * KEYS and FIELDS are parallel arrays: index i pairs a tag key with its EditText. Both arrays
     * must keep the same order and length.
     */
    private static final FieldKey[] KEYS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.YEAR};
    private static final int[] FIELDS = {R.id.et_tag_title, R.id.et_tag_artist, R.id.et_tag_album, R.id.et_tag_genre, R.id.et_tag_year};

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        Bundle args = new Bundle();
        args.putLong(SONG_ID, song.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Song song = DatabaseManager.getInstance().getDaoHelper().getSong(getArguments().getLong(SONG_ID));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_tag_song, null);
        // Stays null when the file cannot be read. Every field then shows its library fallback.
        Tag tag = null;
        try {
            tag = AudioFileIO.read(new File(song.getData())).getTag();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Fallbacks in the same order as KEYS. Genre and year have no library value, so they fall
        // back to an empty string.
        String[] values = {song.title, song.artistName, song.albumName, "", ""};
        for (int i = 0; i < KEYS.length; i++) {
            // An empty tag value also uses the fallback. For example, a file with no ALBUM tag
            // shows the library's album name.
            String value = tag != null ? tag.getFirst(KEYS[i]) : "";
            ((EditText) view.findViewById(FIELDS[i])).setText(value.isEmpty() ? values[i] : value);
        }
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.tt_edit_tag)
                .customView(view, true)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.lbl_save)
                .onPositive((dialog, which) -> {
                    // All five keys are always put in the map, so a field the user cleared reaches
                    // the request as an empty string.
                    Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
                    for (int i = 0; i < KEYS.length; i++) {
                        tags.put(KEYS[i], ((EditText) view.findViewById(FIELDS[i])).getText().toString());
                    }
                    ActionRequest request = new ActionRequest(ActionRequest.ActionType.EDITAG, song, tags);
                    // When a permission is needed, the request is stored on the activity first so
                    // it can still run after the permission result comes back.
                    if (!FileOperations.requiresPermission(getActivity(), song)) {
                        request.execute(getActivity());
                    } else if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).setPendingAction(request);
                        FileOperations.requestPermission(getActivity());
                    }
                })
                .build();
    }
}
