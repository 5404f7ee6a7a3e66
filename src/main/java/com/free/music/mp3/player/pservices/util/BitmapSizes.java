/*
 * Picks a power-of-two downsampling factor from a bitmap's shorter side.
 */
package com.free.music.mp3.player.pservices.util;

/**
 * Bitmap size helpers.
 */
public class BitmapSizes {

    /**
     * The power-of-two factor that brings the shorter side down to about target pixels (at least
     * 1), e.g. 800x600 with target 100 gives 4.
     */
    public static int computeSampling(int width, int height, int target) {
        int sampling = 1;
        int shorter = Math.min(width, height);
        // For 800x600 with target 100: 600/2=300 gives 2, 600/4=150 gives 4, and 600/8=75 stops
        // the loop, so the result is 4. A shorter side below 2*target returns 1.
        while (shorter / (sampling * 2) >= target) {
            sampling *= 2;
        }
        return sampling;
    }
}
