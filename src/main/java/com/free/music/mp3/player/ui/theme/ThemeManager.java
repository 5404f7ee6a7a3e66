/*
 * Lazy singleton that keeps no theme state of its own. Every read goes to preferences, so
 * getThemeColors always reflects the last setThemeColors. The two colours are stored as resource
 * entry names and turned back into ids with getIdentifier, while the background goes through
 * AppPreferences.
 */
package com.free.music.mp3.player.ui.theme;

import android.content.Context;

import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.utility.SharedPreference;

/**
 * Holds the themes and the chosen one. The chosen gradient colours are saved by resource name,
 * as the player background is, because resource ids can change between builds.
 */
public class ThemeManager {

    /**
     * Preference keys for the two colour entry names.
     */
    private static final String KEY_GRADIENT_START = "com.free.music.mp3.player.mp3.mp3playerproTHEME_GRADIENT_START";
    private static final String KEY_GRADIENT_END = "com.free.music.mp3.player.mp3.mp3playerproTHEME_GRADIENT_END";

    // The first theme is the default; its background is AppPreferences' default "bg14".
    public static final ThemeColors[] THEMES = {
            new ThemeColors(R.color.theme1_start, R.color.theme1_end, R.drawable.bg14),
            new ThemeColors(R.color.theme2_start, R.color.theme2_end, R.drawable.bg1),
            new ThemeColors(R.color.theme3_start, R.color.theme3_end, R.drawable.bg3),
            new ThemeColors(R.color.theme4_start, R.color.theme4_end, R.drawable.bg5),
            new ThemeColors(R.color.theme5_start, R.color.theme5_end, R.drawable.bg7),
            new ThemeColors(R.color.theme6_start, R.color.theme6_end, R.drawable.bg9),
            new ThemeColors(R.color.theme7_start, R.color.theme7_end, R.drawable.bg11),
            new ThemeColors(R.color.theme8_start, R.color.theme8_end, R.drawable.bg12)
    };

    private static ThemeManager instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The saved colours with the saved player background; the default theme's colours when none
     * were saved or a saved name no longer resolves.
     */
    public ThemeColors getThemeColors() {
        Context context = BaseApplication.appContext;
        int start = colorId(context, SharedPreference.getString(context, KEY_GRADIENT_START, ""));
        int end = colorId(context, SharedPreference.getString(context, KEY_GRADIENT_END, ""));
        // getIdentifier returns 0 for an empty or unknown name. If either colour fails, both are
        // replaced, so start and end always come from the same theme.
        if (start == 0 || end == 0) {
            start = THEMES[0].gradientStart;
            end = THEMES[0].gradientEnd;
        }
        // The background is read on its own, so the result need not equal any THEMES entry.
        return new ThemeColors(start, end, AppPreferences.getPlayerBackground(context));
    }

    private static int colorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public void setThemeColors(Context context, ThemeColors theme) {
        // Stores the bare entry name, for example theme2_start for R.color.theme2_start. colorId
        // later looks that name up again under the color type.
        SharedPreference.setString(context, KEY_GRADIENT_START, context.getResources().getResourceEntryName(theme.gradientStart));
        SharedPreference.setString(context, KEY_GRADIENT_END, context.getResources().getResourceEntryName(theme.gradientEnd));
        AppPreferences.setPlayerBackground(context, theme.backgroundRes);
    }
}
