/*
 * Saves a song's edited metadata into its audio file with jaudiotagger, then has the MediaStore
 * rescan the original path. updateSongFile picks between editing the file in place and a round
 * trip through a cache copy and a DocumentFile stream. writeTags edits whichever file it is
 * handed. setField skips values that hold no real tag text. Any exception on the way is logged and
 * turned into false, and the cache copy is removed either way.
 */
package com.free.music.mp3.player.utils.files;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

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

/**
 * Writes a song's title, artist and album into its file's tags and has the MediaStore read the
 * file again.
 */
public class MediaScanner {

    /**
     * A file the app can't write directly (SD card) is edited as a copy in the cache and written
     * back through the granted SD card tree. Returns false when the file could not be written.
     */
    public static boolean updateSongFile(Context context, Song song) {
        File file = new File(song.getData());
        File copy = null;
        try {
            // canWrite picks the route: a writable file is tagged where it lives, and anything
            // else needs a DocumentFile to write through.
            if (file.canWrite()) {
                writeTags(file, song);
            } else {
                DocumentFile document = FileOperations.getDocumentFile(context, file);
                // A null document ends the update with false before any copy is made, so nothing
                // is left in the cache.
                if (document == null) {
                    return false;
                }
                // The prefix keeps the original name and extension, which jaudiotagger uses to
                // choose the file format when it reads the copy.
                copy = new File(context.getCacheDir(), "tag-" + file.getName());
                FileOperations.copyStream(new FileInputStream(file), new FileOutputStream(copy));
                writeTags(copy, song);
                // The tagged copy overwrites the content through the content resolver, and the
                // finally block deletes the copy whether this succeeds or throws.
                FileOperations.copyStream(new FileInputStream(copy), context.getContentResolver().openOutputStream(document.getUri()));
            }
            // The scan uses the song's own path, not the cache copy, so the MediaStore rereads the
            // entry it already lists.
            MediaStoreUtils.scanFile(context, song.getData());
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        } finally {
            if (copy != null) {
                copy.delete();
            }
        }
    }

    private static void writeTags(File file, Song song) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        // A file without tags gets an empty default tag here, so setField always has a tag to
        // write into.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        setField(tag, FieldKey.TITLE, song.getTitle());
        setField(tag, FieldKey.ARTIST, song.getArtistName());
        setField(tag, FieldKey.ALBUM, song.getAlbumName());
        // Nothing reaches the disk until commit, so fields set before an exception are not
        // written.
        audioFile.commit();
    }

    private static void setField(Tag tag, FieldKey key, String value) throws Exception {
        // "<unknown>" is the MediaStore's word for a missing tag, not a value to write.
        if (value != null && !value.isEmpty() && !MediaStore.UNKNOWN_STRING.equals(value)) {
            tag.setField(key, value);
        }
    }
}
