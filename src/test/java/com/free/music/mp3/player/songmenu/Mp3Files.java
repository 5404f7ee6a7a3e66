package com.free.music.mp3.player.songmenu;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test audio: MP3 files of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 1152
 * samples each), tagged with jaudiotagger.
 */
public class Mp3Files {
    private static final int FRAME_LENGTH = 144 * 128000 / 44100;

    public static File write(File file, String title, String artist, String album, int seconds) throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        file.getParentFile().mkdirs();
        int frames = Math.round(seconds * 44100f / 1152);
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        audioFile.commit();
        return file;
    }
}
