/*
 * Blurs a bitmap in software by running a horizontal box blur and then a vertical one, three times
 * over, on the pixel array. The two passes swap between two int arrays, so the result always ends
 * in pixels. boxBlur averages each ARGB channel over a clamped window along one row or column.
 * blur reads the pixels first and writes them back only at the end.
 */
package com.free.music.mp3.player.pservices.blur;

import android.graphics.Bitmap;

/**
 * Software blur for when RenderScript is not available: three box-blur passes per direction,
 * which come close to a Gaussian blur of the given radius.
 */
public class BitmapBlur {

    /**
     * Returns a blurred copy of the bitmap, of the same size.
     */
    public static Bitmap blur(Bitmap source, float radius) {
        // The radius is rounded to whole pixels and is never below 1. For example, 0.4 rounds to 0
        // and is raised to 1, so each window is at least 3 pixels wide.
        int r = Math.max(1, Math.round(radius));
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Rows are read from pixels into buffer, then columns are read from buffer back into
            // pixels, so after each pass pixels holds the latest result.
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        // A mutable source has its own pixels overwritten and is returned. Otherwise a mutable
        // ARGB_8888 copy receives the blurred pixels.
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within r along rows (horizontal) or columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clamped at the edges, so edge pixels average fewer samples. With r
                // = 2 and i = 0 only k = 0..2 are summed and count is 3, not 5.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit makes p
                    // negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Integer division truncates each average, and every average stays within 0..255,
                // so the four shifted channels never overlap.
                out[index] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
    }
}
