/*
 * Writes MP3 files for tests by repeating a single frame enough times to reach the requested
 * length, then tags them through jaudiotagger. write sizes the file, adds title, artist and album
 * tags, and returns the same File. songs builds on write to make Song rows that point at the
 * written files.
 */
package com.free.music.mp3.player.songmenu;

import android.os.Environment;

import com.free.music.mp3.player.data.models.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test audio: MP3 files of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 1152
 * samples each), tagged with jaudiotagger.
 */
public class Mp3Files {
    /**
     * Layer III frame size is 144 * bitrate / sample rate: 144 * 128000 / 44100 = 417.96, which
     * integer division cuts to 417 bytes.
     */
    private static final int FRAME_LENGTH = 144 * 128000 / 44100;

    public static File write(File file, String title, String artist, String album, int seconds) throws Exception {
        // Turns off jaudiotagger's logging during reads and commits.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        // Creates missing folders such as Music/Rock; the return value is ignored, and an existing
        // folder is fine.
        file.getParentFile().mkdirs();
        // Each frame holds 1152 samples, so 10 s needs 10 * 44100 / 1152 = 382.8, which rounds to
        // 383 frames.
        int frames = Math.round(seconds * 44100f / 1152);
        byte[] frame = new byte[FRAME_LENGTH];
        // Only the four header bytes are set; the remaining bytes of the frame stay zero.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        // The stream is closed before jaudiotagger reads the file back.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        AudioFile audioFile = AudioFileIO.read(file);
        // The raw frames carry no tag, so a default one is created and attached to the file.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        // commit writes the tag into the file on disk, which changes its size and modification
        // time.
        audioFile.commit();
        return file;
    }

    /**
     * One 20 s song a title, by "Band" on "Album", under Music/ in external storage, with ids from
     * 1 in the order given.
     */
    public static List<Song> songs(String... titles) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            File file = write(new File(Environment.getExternalStorageDirectory(), "Music/" + titles[i] + ".mp3"),
                    titles[i], "Band", "Album", 20);
            songs.add(new Song((long) i + 1, i + 1, titles[i], i + 1, 2020, 20000, file.getPath(),
                    file.lastModified(), 1, "Album", 1, "Band", null, false));
        }
        return songs;
    }
}
