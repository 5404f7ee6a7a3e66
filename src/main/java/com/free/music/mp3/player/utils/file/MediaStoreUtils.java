/*
 * Forwards file changes to the platform MediaStore: scanFile hands one path to the media scanner,
 * and notifyMediaChanged tells observers of the external audio table that it changed, then passes
 * the path to MediaFileHelper.addFile.
 */
package com.free.music.mp3.player.utils.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

/**
 * Tells the system's MediaStore about files the app found or changed.
 */
public class MediaStoreUtils {

    /**
     * Asks the media scanner to (re)read one file, so the MediaStore lists it with its current
     * tags, or drops it when the file is gone.
     */
    public static void scanFile(Context context, String path) {
        // The application context is passed so the asynchronous scan never holds the caller's
        // activity, and with both callbacks null nothing reports when the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Notifies everyone observing the MediaStore's audio table that it changed, and adds the file
     * at path to the library when it is a new audio file (a deleted one is left out).
     */
    public static void notifyMediaChanged(Context context, String path) {
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        MediaFileHelper.addFile(context, path);
    }
}
