/*
 * Adds one audio file at a time to the app database. addFile reads the file's MediaStore row
 * through readSong; if there is none it asks the media scanner and repeats the read once the scan
 * completes. readSong fills a Song from the row and corrects title and duration from the file
 * itself, and saveSong marks hidden folders as excluded, links or creates the song's folder, and
 * stores the song.
 */
package com.free.music.mp3.player.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.songmenu.FolderBlacklist;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.util.Collections;

/**
 * Adds single audio files to the library as they appear on the device (ObserverService).
 */
public class MediaFileHelper {

    /**
     * Takes the file's MediaStore row, as a full rescan (songmenu.MediaScanner) would, and stores
     * it with its folder. A file the MediaStore doesn't list yet is handed to the media scanner and
     * added once scanned. A song in a hidden folder is stored excluded.
     */
    public static void addFile(Context context, String path) {
        // Does nothing until the database helper exists, and ignores paths that are missing or are
        // folders.
        if (DatabaseManager.getInstance().getDaoHelper() == null || !new File(path).isFile()) {
            return;
        }
        Song song = readSong(context, path);
        if (song != null) {
            saveSong(context, song);
        } else {
            // The callback reads the row again for the scanned path; if the MediaStore still lacks
            // it, the file is dropped.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                    (scannedPath, uri) -> {
                        Song scanned = readSong(context, scannedPath);
                        if (scanned != null) {
                            saveSong(context, scanned);
                        }
                    });
        }
    }

    private static Song readSong(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            File file = new File(path);
            // The numeric indexes follow the projection order above: 0 _ID, 1 TITLE, 2 TRACK and
            // so on up to 10 ARTIST.
            String title = cursor.getString(1);
            long duration = cursor.getLong(4);
            try {
                // An untagged file takes its name without extension as title: "Intro.mp3" becomes
                // "Intro".
                if (FileOperations.useFileNameAsTitle(context, path)) {
                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                // The file header's track length in seconds, times 1000, replaces the MediaStore
                // duration; if this throws, the title already set is kept and the MediaStore
                // duration stays.
                duration = (long) (AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // A null album or artist is replaced with MediaStore.UNKNOWN_STRING before the Song is
            // built.
            String album = cursor.getString(8);
            String artist = cursor.getString(10);
            // Arguments follow the Song constructor's order: id, title, track, year, duration,
            // path, date modified, album id, album, artist id, artist.
            return new Song(cursor.getInt(0), title, cursor.getInt(2), cursor.getInt(3), duration, path,
                    cursor.getLong(6), cursor.getInt(7), album == null ? MediaStore.UNKNOWN_STRING : album,
                    cursor.getInt(9), artist == null ? MediaStore.UNKNOWN_STRING : artist);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    private static void saveSong(Context context, Song song) {
        GreenDAOHelper daoHelper = DatabaseManager.getInstance().getDaoHelper();
        File folder = new File(song.getData()).getParentFile();
        // A song whose parent folder the user has hidden is still stored, only flagged as
        // excluded.
        if (FolderBlacklist.getExcludedFolders(context).contains(folder.getPath())) {
            song.setExclude(true);
        }
        // containsFolder sets the folder id when the folder is known; otherwise a folder is built
        // from the parent directory and saved before its id is read and given to the song.
        if (!AppUtils.containsFolder(folder.getPath(), daoHelper.getFolderList(), song)) {
            Folder newFolder = new Folder(folder.getName(), folder.getPath(), folder.lastModified());
            daoHelper.saveFolder(newFolder);
            song.setFolderId(newFolder.getId());
        }
        // Saved through the list method as a list of one.
        daoHelper.saveSongs(Collections.singletonList(song));
    }
}
