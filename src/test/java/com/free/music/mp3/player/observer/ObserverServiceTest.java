/*
 * Drives ObserverService through the intents it accepts and checks the library in GreenDAOHelper
 * afterwards. send creates the service on the first intent, and every later intent goes through
 * onStartCommand on that same instance, so start_observe and add_path reach one service.
 * waitForSong polls the database, since the song row can appear after startCommand returns. The
 * last test calls DirectoryObserver.onEvent directly and reads the service intent it starts.
 */
package com.free.music.mp3.player.observer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.songmenu.FolderBlacklist;
import com.free.music.mp3.player.songmenu.Mp3Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    private Application app;
    private GreenDAOHelper daoHelper;
    private ServiceController<ObserverService> controller;
    private File music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        daoHelper = DatabaseManager.getInstance().getDaoHelper();
        // The files are written under <external>/Music, which mkdirs creates before each test.
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private void send(String action, String path) {
        Intent intent = new Intent(app, ObserverService.class).setAction(action).putExtra("path", path);
        if (controller == null) {
            // create runs only on the first send, with that first intent. Later sends reuse the
            // controller, so the service keeps state from earlier commands.
            controller = Robolectric.buildService(ObserverService.class, intent).create();
        }
        // startCommand(0, 1) passes no flags and start id 1 on every call.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private Song waitForSong(String path) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about 5 s, and returns null on timeout so the
        // assertNotNull reports the failure.
        for (int i = 0; i < 500; i++) {
            Song song = daoHelper.getSongByPath(path);
            if (song != null) {
                return song;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void addPathAddsNewMp3ToLibrary() throws Exception {
        // Observing starts before the file is written, so the add arrives at a service that is
        // already observing.
        send("com.free.filemanager.start_observe", null);
        File file = Mp3Files.write(new File(music, "New/fresh.mp3"), "Fresh", "Epsilon", "Debut", 7);
        send("com.free.filemanager.add_path", file.getPath());

        Song song = waitForSong(file.getPath());
        assertNotNull(song);
        assertEquals("Fresh", song.title);
        assertEquals("Epsilon", song.artistName);
        assertEquals("Debut", song.albumName);
        // The file was written as 7 s long, and 7000 ms comes back as the song's duration.
        assertEquals(7000, song.duration);
        // The song is linked to a folder row whose path is the file's parent folder, Music/New.
        assertEquals(file.getParent(), daoHelper.getFolder(song.getFolderId()).getPath());
        assertEquals(1, daoHelper.getSongList().size());
        assertFalse(song.exclude);
    }

    @Test
    public void fileInHiddenFolderStaysOutOfLibrary() throws Exception {
        File hidden = new File(music, "Private");
        // The folder is blacklisted before the file exists. The add still stores the song, but
        // marks it excluded.
        FolderBlacklist.addExcludedFolder(app, hidden.getPath());
        send("com.free.filemanager.start_observe", null);
        File file = Mp3Files.write(new File(hidden, "secret.mp3"), "Secret", "Delta", "Kept", 5);
        send("com.free.filemanager.add_path", file.getPath());

        Song song = waitForSong(file.getPath());
        assertNotNull(song);
        assertTrue(song.exclude);
        // getSongList leaves excluded songs out, so the stored row does not show there.
        assertTrue(daoHelper.getSongList().isEmpty());
    }

    @Test
    public void newSubfolderEventIsForwardedAsAddPath() {
        // CREATE of a directory carries IN_ISDIR in the mask
        new DirectoryObserver(app, music.getPath()).onEvent(FileObserver.CREATE | 0x40000000, "Albums");
        // onEvent was called directly, so the next started service is the intent the observer
        // sent. Its path is the watched folder plus the event's name.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals("com.free.filemanager.add_path", intent.getAction());
        assertEquals(music.getPath() + "/Albums", intent.getStringExtra("path"));
    }
}
