/*
 * Loads audio entries from the MediaStore on an io thread and delivers them to a ScanListener on
 * the main thread. startScan pairs the query with a database deletion of songs whose files are
 * gone. startIncrementalScan pairs it with a recursive walk of external storage and an extra SD
 * card path. Any walked path the MediaStore lacks is sent to MediaStore for scanning, and an empty
 * result falls back to startScan. Each route ends in finishScan, which clears the scanning flag
 * that both start methods set before any work runs. querySongs also rebuilds the folder table and
 * saves the songs it keeps.
 */
package com.free.music.mp3.player.songmenu;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.free.music.mp3.player.utils.file.MediaStoreUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;

/**
 * Responsible for scanning local files and checking them with media store
 */
public class MediaScanner {
    /**
     * Used for the content resolver, messages and storage paths, and, when it is an Activity, for
     * posting walk callbacks to the UI thread; querySongs returns null when it is null.
     */
    private final Context context;
    /**
     * Volatile so that isScanning sees the latest value from whatever thread last called startScan,
     * startIncrementalScan or finishScan.
     */
    private volatile boolean scanning = false;
    /**
     * May be null; every call site checks it before use.
     */
    private final ScanListener listener;

    public MediaScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Loads songs from the MediaStore and removes stored songs whose files no longer exist
     */
    public void startScan() {
        // The flag and onScanStarted come before subscription, so the listener hears of the start
        // on the calling thread before the query runs.
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        // zip waits for one item from each source; the Boolean from the cleanup is dropped and
        // only makes the result wait until the deletion has run.
        Observable.zip(
                observeSongs(),
                observeCleanup(),
                (songs, cleaned) -> {
                    return songs;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onRescanResult(songs),
                        throwable -> onScanError(throwable));
    }

    private void onRescanResult(List<Song> songs) {
        finishScan(songs);
    }

    /**
     * An error from either source still ends the scan through finishScan with an empty list, so
     * the listener gets onScanComplete.
     */
    private void onScanError(Throwable throwable) {
        AppUtils.showMessage(context, throwable.getMessage());
        finishScan(new ArrayList<>());
    }

    /**
     * Scan files and register files to MediaStore
     */
    public void startIncrementalScan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStarted();
        }
        // Pairs the MediaStore songs with the paths found on storage; registerNewFiles runs on the
        // io thread and its result reaches onSongsLoaded on the main thread.
        Observable.zip(
                observeSongs(),
                observeFolderPaths(),
                (songs, localFiles) -> registerNewFiles(songs, localFiles))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onSongsLoaded(songs),
                        throwable -> onIncrementalError(throwable));
    }

    /**
     * Asks MediaStore to scan each local path that equals no song's data path, then returns the
     * songs only when the two counts match. For example, 120 songs and 120 files return the songs,
     * while 120 songs and 123 files, or a null song list, return an empty list that makes
     * onSongsLoaded run startScan. Lookups use List.contains, so the cost grows with songs times
     * files.
     */
    private List<Song> registerNewFiles(List<Song> songs, List<String> localFiles) {
        if (songs != null) {
            List<String> mediaStorePaths = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                mediaStorePaths.add(songs.get(i).getData());
            }
            for (int i = 0; i < localFiles.size(); i++) {
                if (!mediaStorePaths.contains(localFiles.get(i))) {
                    DebugLog.logd("tellAndroidAboutFile:\n" + localFiles.get(i));
                    MediaStoreUtils.scanFile(context, localFiles.get(i));
                }
            }
        }
        return songs != null && localFiles.size() == songs.size() ? songs : new ArrayList<>();
    }

    private void onSongsLoaded(List<Song> songs) {
        DebugLog.loge("End Scan - shouldRescanMusic: " + songs.isEmpty());
        // An empty result means the MediaStore did not yet know every local file
        if (songs.isEmpty()) {
            startScan();
        } else {
            finishScan(songs);
        }
    }

    private void onIncrementalError(Throwable throwable) {
        AppUtils.showMessage(context, throwable.getMessage());
        finishScan(new ArrayList<>());
    }

    private Observable<List<Song>> observeSongs() {
        return Observable.create(emitter -> emitSongs(emitter));
    }

    /**
     * The blocking query runs inside the subscribe call. Emission is skipped if the subscriber has
     * already disposed, but the query still runs to the end. A null list from querySongs passed to
     * onNext becomes an RxJava error rather than an item.
     */
    private void emitSongs(ObservableEmitter<List<Song>> emitter) {
        List<Song> songs = querySongs();
        if (!emitter.isDisposed()) {
            emitter.onNext(songs);
            emitter.onComplete();
        }
    }

    private Observable<Boolean> observeCleanup() {
        return Observable.create(emitter -> cleanupMissingSongs(emitter));
    }

    /**
     * Static because it works only through the database singleton; it emits true once the deletion
     * call returns.
     */
    private static void cleanupMissingSongs(ObservableEmitter<Boolean> emitter) {
        DatabaseManager.getInstance().getDaoHelper().scanAndDeleteSongsDoestNotExist();
        if (!emitter.isDisposed()) {
            emitter.onNext(true);
            emitter.onComplete();
        }
    }

    private Observable<List<String>> observeFolderPaths() {
        return Observable.create(emitter -> emitFilePaths(emitter));
    }

    /**
     * Walks primary external storage, then the SD card path when FileOperations returns a
     * non-empty one. An exception stops the walk, but the paths gathered so far are still emitted.
     */
    private void emitFilePaths(ObservableEmitter<List<String>> emitter) {
        ArrayList<String> filePaths = new ArrayList<String>();
        try {
            File rootDir = Environment.getExternalStorageDirectory();
            String additionalPath = FileOperations.getExternalSdCardPath(context);
            scanDirectory(rootDir, filePaths);
            if (additionalPath != null && !additionalPath.isEmpty()) {
                scanDirectory(new File(additionalPath), filePaths);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(filePaths);
            emitter.onComplete();
        }
    }

    /**
     * Collects audio file paths into fileList depth-first. The walk is a side effect of listFiles
     * calling the filter for each entry: subdirectories recurse from inside the filter and audio
     * files are appended there, so the array listFiles returns is not used.
     */
    public void scanDirectory(final File directory, final List<String> fileList) {

        // Directory and file reports are posted to the UI thread only when the context is an
        // Activity; with any other context the walk gives no progress callbacks.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                reportScannedDirectory(directory);
            });
        }

        FilenameFilter filter = (dir, name) -> {
            boolean accept = false;
            String path = dir.getAbsolutePath() + "/" + name;
            // The canRead, isHidden and isHiddenDirectory checks test the parent dir and run again
            // for each of its entries. The path checks drop any entry under a segment starting
            // with a dot or under an Android folder, so /storage/x/Music/.thumbs and
            // /storage/x/Android/data are both rejected.
            if (dir.canRead() && !dir.isHidden() && !path.contains("/.") && !path.contains("/Android/") && !path.endsWith("/Android") && !isHiddenDirectory(dir)) {
                accept = true;
                File file = new File(dir, name);
                if (file.isDirectory()) {
                    scanDirectory(file, fileList);
                } else if (FileOperations.isAudioFile(name.toLowerCase())) {
                    fileList.add(file.getPath());
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            reportFileFound(file);
                        });
                    }
                }
            }
            return accept;
        };

        try {
            // A failure while listing, including one raised in the filter, is logged and ends this
            // directory's listing; paths already added stay in fileList.
            directory.listFiles(filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void reportScannedDirectory(final File dir) {
        if (listener != null) {
            listener.onPathScanned(dir.getAbsolutePath());
        }
    }

    private void reportFileFound(final File file) {
        if (listener != null) {
            listener.onPathScanned(file.getPath());
        }
    }

    /**
     * A directory counts as hidden when its name starts with a dot or it holds a .nomedia file;
     * any exception while checking counts as not hidden.
     */
    public boolean isHiddenDirectory(File dir) {
        try {
            // Check if directory starts with . have set to hidden
            if (dir.getName().startsWith("."))
                return true;

            // check if this directory contains a ".nomedia" file, if contains a .nomedia file hide it
            File noMedia = new File(dir, ".nomedia");
            return noMedia != null && noMedia.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears scanning before notifying, so a listener that checks isScanning in onScanComplete
     * sees false. If the listener throws, it is called once more with an empty list; an exception
     * from that second call is not caught.
     */
    protected void finishScan(List<Song> songs) {
        DebugLog.loge("End");
        scanning = false;
        try {
            if (listener != null) {
                listener.onScanComplete(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null) {
                listener.onScanComplete(new ArrayList<>());
            }
        }
    }

    /**
     * Deletes all folders first, then reads every external audio row, keeps only rows whose file
     * exists, creates one Folder per parent directory and saves the whole song list at the end.
     * Returns null only when context is null. An error on a row skips that row, while an error
     * outside the loop skips saveSongs and returns the list built so far.
     */
    private List<Song> querySongs() {
        if (this.context == null) {
            return null;
        }
        ContentResolver resolver = this.context.getContentResolver();
        List<Song> songs = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();
        DatabaseManager.getInstance().getDaoHelper().deleteAllFolders();
        try {
            Cursor musicCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST}, null, null, null);
            DebugLog.loge("Start");
            if (musicCursor != null) {
                List<String> excludedFolders = FolderBlacklist.getExcludedFolders(this.context);
                musicCursor.moveToFirst();
                while (!musicCursor.isAfterLast()) {
                    try {
                        // Column indexes follow the order of the projection above.
                        int songId = musicCursor.getInt(0);
                        String songTitle = musicCursor.getString(1);
                        int trackNumber = musicCursor.getInt(2);
                        int year = musicCursor.getInt(3);
                        long duration = musicCursor.getLong(4);
                        String data = musicCursor.getString(5);
                        long dateModified = musicCursor.getLong(6);
                        int albumId = musicCursor.getInt(7);
                        String albumTitle = musicCursor.getString(8);
                        int artistId = musicCursor.getInt(9);
                        String artistTitle = musicCursor.getString(10);
                        File file = new File(data);
                        if (file.exists()) {
                            try {
                                // With the file-name option, "Song One.mp3" becomes "Song One". A
                                // name without a dot makes substring throw, and the catch then
                                // also skips the duration read below.
                                if (FileOperations.useFileNameAsTitle(this.context, data)) {
                                    songTitle = file.getName().substring(0, file.getName().lastIndexOf("."));
                                }
                                // Replaces the MediaStore duration with the header length in whole
                                // seconds times 1000, so 215 seconds gives 215000; if reading the
                                // file fails, the MediaStore value is kept.
                                duration = (long) (AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Song song = new Song(songId, songTitle, trackNumber, year, duration, data, dateModified, albumId, albumTitle == null ? MediaStore.UNKNOWN_STRING : albumTitle, artistId, artistTitle == null ? MediaStore.UNKNOWN_STRING : artistTitle);
                            try {
                                File folder = new File(data).getParentFile();
                                // The parent path must equal a blacklist entry exactly, so a song
                                // in a subfolder of an excluded folder is not marked.
                                if (excludedFolders.contains(folder.getPath())) {
                                    song.setExclude(true);
                                }
                                if (folder.exists()) {
                                    // A Folder is saved and added only when
                                    // AppUtils.containsFolder, which also receives the song,
                                    // reports the path absent. The folder id is read after
                                    // saveFolder.
                                    if (!AppUtils.containsFolder(folder.getPath(), folders, song)) {
                                        Folder liteFolder = new Folder(folder.getName(), folder.getPath(), folder.lastModified());
                                        DatabaseManager.getInstance().getDaoHelper().saveFolder(liteFolder);
                                        song.setFolderId(liteFolder.getId());
                                        folders.add(liteFolder);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            songs.add(song);
                        } else {
                            DebugLog.loge("Path not exist: " + data);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    musicCursor.moveToNext();
                }
                musicCursor.close();
            }
            // Also runs when the cursor was null, in which case the list is empty.
            DatabaseManager.getInstance().getDaoHelper().saveSongs(songs);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return songs;
    }


    /**
     * onPathScanned receives both directory paths and audio file paths during a walk, and
     * onScanComplete receives an empty list after errors.
     */
    public interface ScanListener {
        void onScanStarted();

        void onPathScanned(String path);

        void onScanComplete(List<Song> localSongs);
    }
}
