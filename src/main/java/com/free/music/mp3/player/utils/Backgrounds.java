/*
 * Two parallel tables of player background drawables: the same index in resIds and names must
 * denote the same drawable, so AppUtils.getResourceId(names[i]) returns resIds[i].
 */
package com.free.music.mp3.player.utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * The player backgrounds a theme can bring. resIds and names are parallel: names[i] is the
 * resource name of resIds[i], which is what AppPreferences stores.
 */
public class Backgrounds {

    /**
     * Adding a background means adding it to both arrays at the same position.
     */
    public static final int[] resIds = {
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14
    };

    public static final String[] names = {
            "bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "bg10", "bg11", "bg12",
            "bg13", "bg14"
    };
}
