/*
 * Parses an MP3 byte array into a list of frames, each an offset, a length and a duration, and
 * builds both public operations on that list. getDurationMillis adds up the durations, and cut
 * copies the frames whose start time falls in the span. The whole file is read into memory first,
 * and no audio is decoded, so cuts always fall on frame boundaries.
 */
package com.free.music.mp3.player.ui.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts MP3 files (MPEG audio layer III) frame by frame, without decoding: a span of a song is the
 * frames that start inside it.
 */
public class RingtoneEditUtils {
    /**
     * Bitrates in kbps, indexed by the header's 4-bit bitrate index; indexes 0 and 15 are rejected
     * before any lookup.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG-1 sample rates, indexed by the 2-bit rate field; readFrames halves them for MPEG-2 and
     * quarters them for MPEG-2.5.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * The editor cuts MP3 files only.
     */
    public static boolean isEditSupported(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp3") && new File(path).isFile();
    }

    public static long getDurationMillis(File file) throws IOException {
        long micros = 0;
        for (long[] frame : readFrames(readFile(file))) {
            micros += frame[2];
        }
        // Microseconds are added up before dividing, so rounding happens once: 1000 frames of
        // 26122 µs give 26122 ms.
        return micros / 1000;
    }

    /**
     * Writes the frames of source that start between startMillis and endMillis to target; false
     * when there are none.
     */
    public static boolean cut(File source, long startMillis, long endMillis, File target) throws IOException {
        byte[] data = readFile(source);
        int written = 0;
        long time = 0;
        // The target is created before any frame is checked, so an empty result leaves a file that
        // is deleted below.
        OutputStream out = new FileOutputStream(target);
        try {
            for (long[] frame : readFrames(data)) {
                // A frame is kept by its start time. With 26122 µs frames and a span of 0 to 100
                // ms, the frames starting at 0, 26122, 52244 and 78366 µs are kept, so the cut can
                // run almost one frame past the end.
                if (time >= startMillis * 1000 && time < endMillis * 1000) {
                    out.write(data, (int) frame[0], (int) frame[1]);
                    written++;
                }
                time += frame[2];
            }
        } finally {
            out.close();
        }
        // No frame fell inside the span, so the empty output is removed and false is returned.
        if (written == 0) {
            target.delete();
        }
        return written > 0;
    }

    /**
     * Offset, length and duration (microseconds) of each audio frame, leaving out the ID3 tags
     * and a leading VBR header frame (its frame count would be wrong for the cut).
     */
    private static List<long[]> readFrames(byte[] data) {
        List<long[]> frames = new ArrayList<>();
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The ID3v2 size is four 7-bit bytes counting the tag body after its 10-byte header.
            // For example, bytes 0, 0, 2, 1 give 2 * 128 + 1 = 257, so the search for audio starts
            // at byte 267.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            // Flag bit 0x10 in the tag's flags byte marks a 10-byte footer after the body, which
            // is skipped too.
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        boolean first = true;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff;
            int b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3;
            int bitrateIndex = b2 >> 4;
            int rateIndex = (b2 >> 2) & 3;
            // Rejects anything that is not a layer III header: a missing 11-bit sync, the reserved
            // version value 1, another layer, bitrate index 0 or 15, or the reserved sample-rate
            // value.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                if (first) {
                    // Before the first frame, junk is skipped one byte at a time; if no header is
                    // ever found, the list comes back empty.
                    pos++; // bytes before the first frame
                    continue;
                }
                break; // end of the audio (ID3v1 or APE tag)
            }
            boolean mpeg1 = version == 3;
            int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
            // Version 3 is MPEG-1, version 2 is MPEG-2 at half rate, and version 0 is MPEG-2.5 at
            // quarter rate.
            int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int samples = mpeg1 ? 1152 : 576;
            // Frame bytes are samples / 8 * bitrate / sampleRate, plus one padding byte when that
            // bit is set. MPEG-1 at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes,
            // or 418 when padded.
            int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
            // A truncated last frame ends the list instead of reading past the array.
            if (pos + length > data.length) {
                break;
            }
            // Only the first frame is checked for a VBR info tag; when one is found it is left
            // out, but pos still moves past it and later frames are not checked.
            if (!(first && isVbrHeader(data, pos, length))) {
                frames.add(new long[]{pos, length, samples * 1000000L / sampleRate});
            }
            first = false;
            pos += length;
        }
        return frames;
    }

    private static boolean isVbrHeader(byte[] data, int pos, int length) {
        // Only the first 64 bytes are searched, read as ISO-8859-1 so each byte maps to one
        // character.
        String head = new String(data, pos, Math.min(length, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.contains("Xing") || head.contains("Info") || head.contains("VBRI");
    }

    private static byte[] readFile(File file) throws IOException {
        // The array is sized from file.length(). If the stream ends early the rest stays zero,
        // which fails the sync check and ends the frame scan.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
