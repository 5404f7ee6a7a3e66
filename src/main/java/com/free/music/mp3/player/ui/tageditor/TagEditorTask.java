/*
 * Runs on an AsyncTask background thread. For each path, writeTags edits the file and a media scan
 * is then requested for it. After all files are done, the title, artist and album present in the
 * map are copied onto the Song, which is saved to the database. Any exception ends the run with
 * false. onPostExecute then calls onSuccess or onFailure on the main thread.
 */
package com.free.music.mp3.player.ui.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.free.music.mp3.player.utils.file.MediaStoreUtils;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes tags into audio files with jaudiotagger, then puts the new title, artist and album in
 * the library. A file the app can't write directly (SD card) is edited as a copy and written back
 * through the granted SD card tree.
 */
public class TagEditorTask extends AsyncTask<TagEditorTask.TagEditorParams, Void, Boolean> {

    /**
     * The song, the files to write and the tags (FieldKey to text; empty text removes the tag);
     * the cover is kept (the caller passes no image).
     */
    public static class TagEditorParams {
        final Song song;
        final List<String> paths;
        final Map<FieldKey, String> tags;

        public TagEditorParams(Song song, List<String> paths, Map<FieldKey, String> tags, File artwork) {
            this.song = song;
            this.paths = paths;
            this.tags = tags;
        }
    }

    private final Context context;
    private final TagEditorCallbacks.TagEditorListener listener;

    public TagEditorTask(Context context, TagEditorCallbacks.TagEditorListener listener) {
        // Keeps the application context, so the running task holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(TagEditorParams... params) {
        // Only the first params object is used.
        TagEditorParams p = params[0];
        try {
            // If one path throws, the files before it stay written, and the library row is not
            // updated.
            for (String path : p.paths) {
                writeTags(new File(path), p);
                MediaStoreUtils.scanFile(context, path);
            }
            Song song = p.song;
            // Only keys present in the map change the Song. Fields without a key keep their
            // library values.
            if (p.tags.containsKey(FieldKey.TITLE)) {
                song.setTitle(p.tags.get(FieldKey.TITLE));
            }
            if (p.tags.containsKey(FieldKey.ARTIST)) {
                song.setArtistName(p.tags.get(FieldKey.ARTIST));
            }
            if (p.tags.containsKey(FieldKey.ALBUM)) {
                song.setAlbumName(p.tags.get(FieldKey.ALBUM));
            }
            DatabaseManager.getInstance().getDaoHelper().updateSongs(Collections.singletonList(song));
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    private void writeTags(File file, TagEditorParams p) throws Exception {
        // A file that cannot be written directly is copied into the cache directory under the same
        // name and edited there.
        File target = file.canWrite() ? file : new File(context.getCacheDir(), file.getName());
        if (target != file) {
            FileOperations.copyStream(new FileInputStream(file), new FileOutputStream(target));
        }
        AudioFile audioFile = AudioFileIO.read(target);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        for (Map.Entry<FieldKey, String> entry : p.tags.entrySet()) {
            // A null or blank value deletes the field, and any other value is stored trimmed. For
            // example, " Rock " is written as "Rock".
            if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
                tag.deleteField(entry.getKey());
            } else {
                tag.setField(entry.getKey(), entry.getValue().trim());
            }
        }
        // Writes the changed tag into target, which is either the original file or its cache copy.
        audioFile.commit();
        if (target != file) {
            DocumentFile document = FileOperations.getDocumentFile(context, file);
            try {
                // A null document means no granted tree covers this file. The exception makes the
                // whole task report failure.
                if (document == null) {
                    throw new IllegalStateException("No write access to " + file);
                }
                FileOperations.copyStream(new FileInputStream(target), context.getContentResolver().openOutputStream(document.getUri()));
            } finally {
                // The cache copy is removed whether or not the copy back succeeded.
                target.delete();
            }
        }
    }
}
