/*
 * Works on the device's audio files on both primary storage and a removable SD card. Each write
 * tries java.io.File first and falls back to the SD card tree grant: getExternalSdCardPath finds
 * the card root, getTreeUri checks that the stored grant is still held, and getDocumentFile walks
 * that tree down to the file. requiresPermission and requestPermission decide when to ask for the
 * grant, and isValidTreeUri checks that a picked tree is a volume root before it is kept. The
 * remaining methods read tags, sizes, types and dates for display and for tag editing.
 */
package com.free.music.mp3.player.utils.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.provider.DocumentFile;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.utils.files.FileOperationResult;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File work on the device's audio files: the removable SD card and its tree permission
 * (requested with code 1006, stored by BaseActivity), rename and delete, and the file facts the
 * menus show.
 */
public class FileOperations {
    /**
     * Callers match this in onActivityResult to store the picked tree.
     */
    public static final int REQUEST_CODE_TREE_URI = 1006;
    /**
     * Callers match this in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_STORAGE = 1001;
    /**
     * The preference key under which the granted tree URI string is stored; getTreeUri reads it
     * back.
     */
    private static final String PREF_TREE_URI = "com.free.music.mp3.player.mp3.mp3playerproTREE_URI";

    /**
     * Suffixes include the dot and are lower case, so isAudioFile needs an already lower-cased
     * name.
     */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(".mp3", ".m4a", ".aac", ".ogg",
            ".oga", ".opus", ".flac", ".wav", ".wma", ".amr", ".mid", ".midi", ".3gp", ".aif", ".aiff", ".mka");
    /** Formats jaudiotagger reads but cannot write. */
    private static final List<String> READ_ONLY_TAG_FORMATS = Arrays.asList("ra", "rm", "dff");

    /**
     * The root of a removable storage volume other than the primary one, e.g. "/storage/1A2B-3C4D",
     * or null when there is none.
     */
    public static String getExternalSdCardPath(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so the scan starts at 1; the first removable volume
        // found wins, and null entries (volumes not mounted) are skipped.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // Cuts the app-specific part: "/storage/1A2B-3C4D/Android/data/…/files" becomes
                // "/storage/1A2B-3C4D".
                int index = path.indexOf("/Android/data");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    public static boolean isAudioFile(String lowerName) {
        int dot = lowerName.lastIndexOf('.');
        // The suffix after the last dot is used: "a.mp3" is audio, "a.mp3.tmp" and "readme" are
        // not.
        return dot >= 0 && AUDIO_EXTENSIONS.contains(lowerName.substring(dot));
    }

    /**
     * True when the file carries no title tag, so its name stands for the title.
     */
    public static boolean useFileNameAsTitle(Context context, String path) {
        try {
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            // A title made only of spaces counts as missing, and a file that can't be read at all
            // also falls back to its name.
            return tag == null || tag.getFirst(FieldKey.TITLE).trim().isEmpty();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Tags can't be edited when the file is gone or its format has no tag writer.
     */
    public static boolean isTagEditDisabled(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return true;
        }
        // getFileType returns capitals ("MP3"), lowered here to match the suffixes of
        // jaudiotagger's formats.
        String type = getFileType(path).toLowerCase(Locale.US);
        for (SupportedFileFormat format : SupportedFileFormat.values()) {
            if (format.getFilesuffix().equals(type)) {
                // A format jaudiotagger knows is editable unless it is in the read-only list; an
                // extension it doesn't know disables editing.
                return READ_ONLY_TAG_FORMATS.contains(type);
            }
        }
        return true;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides until the value drops below 1024 or TB is reached: 1,572,864 bytes gives 1536
        // KB, then 1.5 MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 1024 bytes
        // shows as "1 KB".
        return new DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    /**
     * The extension in capitals, e.g. "MP3"; empty when the name has none.
     */
    public static String getFileType(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the file name is examined, so a dot in a folder name never counts: "a.b/track"
        // gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase(Locale.US);
    }

    public static DateFormat getDateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Medium date and short time, in the locale of the app's configuration rather than the
        // device default.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
    }

    public static String formatLastModified(String path, DateFormat dateFormat) {
        // File.lastModified gives 0 for a missing file, which formats as the epoch.
        return dateFormat.format(new Date(new File(path).lastModified()));
    }

    /**
     * True when the item's files lie on the SD card and no tree permission for it has been
     * granted yet. Songs, albums, artists and folders have files; playlists have none.
     */
    public static boolean requiresPermission(Context context, Object item) {
        String sdCardPath = getExternalSdCardPath(context);
        // No card, or a grant already held, means nothing needs asking.
        if (sdCardPath == null || getTreeUri(context) != null) {
            return false;
        }
        for (String path : getPaths(item)) {
            // A plain prefix test against the card root; a single path on the card is enough.
            if (path != null && path.startsWith(sdCardPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Albums and artists are resolved through the database into their songs' paths; any other item
     * type yields an empty list, so it never needs the grant.
     */
    private static List<String> getPaths(Object item) {
        List<String> paths = new ArrayList<>();
        List<Song> songs = null;
        if (item instanceof Song) {
            paths.add(((Song) item).getData());
        } else if (item instanceof Folder) {
            paths.add(((Folder) item).getPath());
        } else if (item instanceof Album) {
            songs = DatabaseManager.getInstance().getDaoHelper().getSongListInAlbum(((Album) item).getAlbumName(), SongSort.NAME, true);
        } else if (item instanceof Artist) {
            songs = DatabaseManager.getInstance().getDaoHelper().getSongListOfArtist(((Artist) item).getArtistName(), SongSort.NAME, true);
        }
        if (songs != null) {
            for (Song song : songs) {
                paths.add(song.getData());
            }
        }
        return paths;
    }

    /**
     * Opens the system folder picker; the user picks the SD card root and BaseActivity stores the
     * grant (request code 1006).
     */
    public static void requestPermission(Context context) {
        // Before Android 5.0, or without an Activity, nothing is shown.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_TREE_URI);
        }
    }

    /**
     * A granted tree must be the root of a removable volume ("1A2B-3C4D:"), not a subfolder or the
     * primary storage.
     */
    public static boolean isValidTreeUri(String treeUri) {
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
            // The root of a volume has an empty path after the colon: "1A2B-3C4D:" passes,
            // "1A2B-3C4D:Music" and "primary:" fail; a string that is not a tree URI throws and
            // counts as invalid.
            return documentId.endsWith(":") && !documentId.startsWith("primary");
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    /**
     * The stored tree URI, if its write permission is still held.
     */
    private static Uri getTreeUri(Context context) {
        // Without a stored value, or below Android 4.4, there is no grant to look for.
        String stored = SharedPreference.getString(context, PREF_TREE_URI, null);
        if (stored == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        // Only a persisted grant whose URI string equals the stored one and still allows writing
        // counts; a revoked grant gives null, so requiresPermission asks again.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(stored) && permission.isWritePermission()) {
                return permission.getUri();
            }
        }
        return null;
    }

    /**
     * The document of a file on the SD card through the granted tree, or null.
     */
    public static DocumentFile getDocumentFile(Context context, File file) {
        String sdCardPath = getExternalSdCardPath(context);
        Uri treeUri = getTreeUri(context);
        String path = file.getAbsolutePath();
        if (sdCardPath == null || treeUri == null || !path.startsWith(sdCardPath)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // The path below the card root is split on "/": "/storage/1A2B-3C4D/Music/a.mp3" gives "",
        // "Music", "a.mp3", and the empty leading part is skipped.
        for (String part : path.substring(sdCardPath.length()).split("/")) {
            // A folder missing on the way stops the walk with null; a missing last name leaves
            // findFile's null as the result.
            if (document == null) {
                return null;
            }
            if (!part.isEmpty()) {
                document = document.findFile(part);
            }
        }
        return document;
    }

    /**
     * Renames the file or folder at path to newName in the same parent folder.
     */
    public static FileOperationResult renameFile(Context context, String newName, String path) {
        File file = new File(path);
        // The new name is placed in the same parent folder, as given, with no extension added.
        File target = new File(file.getParentFile(), newName);
        // A missing source or a taken name fails without touching anything, so an existing file is
        // never overwritten.
        if (!file.exists() || target.exists()) {
            return new FileOperationResult(false);
        }
        // The plain rename is tried first; the tree route is used only when it fails, typically
        // for files on the SD card.
        if (file.renameTo(target)) {
            return new FileOperationResult(true);
        }
        DocumentFile document = getDocumentFile(context, file);
        return new FileOperationResult(document != null && document.renameTo(newName));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public FileOperationResult deleteFile(Context context, File file) {
        if (!file.exists()) {
            return new FileOperationResult(false);
        }
        // listFiles is null for a plain file; for a folder the children are removed first and
        // their results ignored, so a child that stays makes the folder's own delete fail and fall
        // through to the tree route.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(context, child);
            }
        }
        if (file.delete()) {
            return new FileOperationResult(true);
        }
        DocumentFile document = getDocumentFile(context, file);
        return new FileOperationResult(document != null && document.delete());
    }

    /**
     * Copies in to out and closes both (used to edit a file the app can only write through the
     * SD card tree).
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Stops when read returns 0 or less, i.e. at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The finally block closes both streams even when the copy throws, so the caller never
            // closes them.
            in.close();
            out.close();
        }
    }
}
