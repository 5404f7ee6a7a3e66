/*
 * Installs the host parts Robolectric lacks, for tests and the start command (never for app
 * code): the MediaStore audio provider (MediaStoreAudioProvider under the "media" authority), and
 * for Robolectric's MediaPlayer each file's real duration, read by jaudiotagger, in place of the
 * media info a device's decoder would give. Compiled with the tests only.
 */
package com.free.music.mp3.player.host;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostStandIns {

    /**
     * Call once per test (Robolectric resets both between tests) before the app queries media.
     */
    public static void install() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        Robolectric.buildContentProvider(MediaStoreAudioProvider.class).create(MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(HostStandIns::mediaInfo);
    }

    /**
     * A path, "file://" URI or MediaStore row URI; null (the player then fails to open it) when the
     * file can't be read as audio.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        String path = source;
        if (source.startsWith("content://")) {
            path = null;
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(source),
                    new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        } else if (source.startsWith("file://")) {
            path = Uri.parse(source).getPath();
        }
        if (path == null) {
            return null;
        }
        try {
            double seconds = AudioFileIO.read(new File(path)).getAudioHeader().getPreciseTrackLength();
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
