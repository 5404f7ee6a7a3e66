/*
 * Tests a storage folder before it is walked or observed: it must be a readable, visible folder
 * without ".nomedia", and FolderBlacklist must not list its path.
 */
package com.free.music.mp3.player.utils.file;

import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.songmenu.FolderBlacklist;

import java.io.File;

/**
 * Folder checks for the walk that puts observers on the storage folders.
 */
public class FileUtils {

    /**
     * A readable folder that the media scanner would index: not hidden and holding no ".nomedia".
     */
    public static boolean isValidFolder(File folder) {
        // All four checks must pass; a plain file fails at once on isDirectory.
        return folder.isDirectory() && folder.canRead() && !folder.isHidden()
                && !new File(folder, ".nomedia").exists();
    }

    /**
     * True for a folder the user hid from the library (FolderBlacklist).
     */
    public static boolean isExcludedFolder(File folder) {
        // Exact path match, so a subfolder of a hidden folder is not treated as hidden here.
        return FolderBlacklist.getExcludedFolders(BaseApplication.appContext).contains(folder.getPath());
    }
}
