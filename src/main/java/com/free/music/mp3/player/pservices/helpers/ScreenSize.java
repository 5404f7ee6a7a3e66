/*
 * Reads the current display's width and height in pixels from the context's display metrics and
 * returns them as a Point.
 */
package com.free.music.mp3.player.pservices.helpers;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels.
 */
public class ScreenSize {

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
