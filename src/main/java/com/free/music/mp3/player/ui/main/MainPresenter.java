/*
 * Guards the library load behind the storage permission and two flags, and is the MediaScanner's
 * listener. loadMainData starts at most one scan per presenter; onScanStarted and onScanComplete
 * set and clear the scanning flag around it, and after that each further call only re-posts
 * SONG_LIST_CHANGED.
 */
package com.free.music.mp3.player.ui.main;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.songmenu.MediaScanner;
import com.free.music.mp3.player.ui.base.BasePresenter;
import com.utility.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Loads the library for the main screen. The first load scans the device (a full scan while the
 * library is empty, else a scan for new files); the tabs hear SONG_LIST_CHANGED when it is ready.
 */
public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanListener {

    private final Context context;
    private final MediaScanner mediaScanner;
    /**
     * Set as a scan is started and never reset, so later calls skip scanning.
     */
    private boolean libraryScanned = false;
    /**
     * Set only by the scanner's callbacks, so it is still false between startScan and
     * onScanStarted.
     */
    private boolean scanning = false;

    public MainPresenter(Context context) {
        this.context = context;
        this.mediaScanner = new MediaScanner(context, this);
    }

    public void loadMainData() {
        // Checked on every call; without permission the view is told and the flags stay unchanged,
        // so a later call can still scan.
        if (!RuntimePermissions.checkAccessStoragePermission(context)) {
            if (getView() != null) {
                getView().onPermissionDenied();
            }
            return;
        }
        // A call during a scan does nothing; onScanComplete will post the event instead.
        if (scanning) {
            return;
        }
        if (libraryScanned) {
            EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
            return;
        }
        libraryScanned = true;
        // Only whether this list is empty matters: empty picks the full scan, anything else the
        // incremental one.
        List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongList();
        if (songs.isEmpty()) {
            mediaScanner.startScan();
        } else {
            mediaScanner.startIncrementalScan();
        }
    }

    @Override
    public void onScanStarted() {
        scanning = true;
    }

    /**
     * Per-path progress is ignored; only the start and the end of a scan matter here.
     */
    @Override
    public void onPathScanned(String path) {
    }

    @Override
    public void onScanComplete(List<Song> localSongs) {
        // The flag is cleared before posting, so a handler of this event that calls loadMainData
        // takes the re-post branch.
        scanning = false;
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
    }
}
