/*
 * Stateless helpers used across the app: time and progress formatting, Glide cover loading,
 * toasts, drawable lookup by name, mapping a country to a supported language code, keyboard and
 * popup setup, and intents that share a song or make it the ringtone. Songs reach other apps
 * through their MediaStore row (getSongUri), so sharing and the ringtone both rely on
 * Song.cursorId. Setting a ringtone needs an order of calls: canWriteSettings, then
 * requestWriteSettings when that is false, and only then setRingtone. The only shared state is
 * BaseApplication.isInForeground, which onActivityStateChange overwrites on every call.
 */
package com.free.music.mp3.player.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.custom.glide.model.SongFileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, services and menus.
 */
public class AppUtils {

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Integer division drops the leftover milliseconds, so 65,999 ms still shows as "1:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // Minutes are taken modulo 60 so the hour is not counted twice: 3,725,000 ms is 3725
            // s, giving "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Position as a percentage (0-100) of the duration; 0 while the duration is unknown. */
    public static int getProgressPercentage(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision in long arithmetic (30,000 of 120,000 gives
        // 25), and the clamp holds a position past the end at 100 and a negative one at 0.
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }

    /** Loads a cover (a song file path or a drawable id) into the view, showing placeholderRes meanwhile and on failure. */
    public static void loadSongCover(Context context, Object model, int placeholderRes, ImageView imageView) {
        // A missing context or view makes the call do nothing, with no placeholder set.
        if (context == null || imageView == null) {
            return;
        }
        // A path loads the cover embedded in the song file (CoverGlideModule's SongFileModel loader).
        Object source = model instanceof String ? new SongFileModel((String) model) : model;
        // Drawable ids and other non-String models pass to Glide unchanged; one placeholder serves
        // both while loading and on error, and dontAnimate makes the image appear without a
        // transition.
        Glide.with(context).load(source).placeholder(placeholderRes).error(placeholderRes).dontAnimate().into(imageView);
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The id of the drawable called name (e.g. "bg14"), 0 when there is none. */
    public static int getResourceId(String name, Context context) {
        // The names to pass here are the ones in Backgrounds.names.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * True when folders already lists the folder at path; the song is then put in it.
     */
    public static boolean containsFolder(String path, List<Folder> folders, Song song) {
        // Linear scan over every folder; the first one with an equal path wins, and on a miss the
        // song is left untouched, so the caller must assign its folder id itself.
        for (Folder folder : folders) {
            if (folder.getPath().equals(path)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * The code of R.array.key_language_support spoken in the country (ISO 3166 code, any case):
     * "language-COUNTRY" when listed, else the bare language; "en" when none is listed.
     */
    public static String getLanguageByCountry(Context context, String country) {
        // The order of this array matters: the first code that matches is the one returned.
        String[] codes = context.getResources().getStringArray(R.array.key_language_support);
        // The country's most likely language where ICU has it (API 24: "US" gives en, not es);
        // before that, the first available locale of the country with a listed language.
        Locale[] locales = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new Locale[]{android.icu.util.ULocale.addLikelySubtags(new android.icu.util.ULocale("und_" + country.toUpperCase(Locale.US))).toLocale()}
                : Locale.getAvailableLocales();
        // From API 24 the array holds a single locale whose country is the one asked for; before
        // that the order of the available locales decides which language is tried first.
        for (Locale locale : locales) {
            if (!locale.getCountry().equalsIgnoreCase(country)) {
                continue;
            }
            // The exact language-country pair wins over the bare language, so a listed "pt-BR"
            // beats "pt" for Brazil.
            for (String code : codes) {
                if (code.equalsIgnoreCase(locale.getLanguage() + "-" + locale.getCountry())) {
                    return code;
                }
            }
            // Only when no pair matched is the plain language tried, e.g. "de" for Austria when
            // "de-AT" isn't listed.
            for (String code : codes) {
                if (code.equalsIgnoreCase(locale.getLanguage())) {
                    return code;
                }
            }
        }
        // Reached when no locale has the country or none of its languages is in the supported
        // list.
        return "en";
    }

    /** A diagonal gradient from the start colour resource to the end one, for theme backgrounds. */
    public static Drawable createGradient(Context context, int startColorRes, int endColorRes) {
        // TL_BR runs the first colour from the top-left corner to the second at the bottom-right.
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{ContextCompat.getColor(context, startColorRes),
                        ContextCompat.getColor(context, endColorRes)});
    }

    /** Hides the soft keyboard of the activity's focused view; clearFocus also drops that focus. */
    public static void hideKeyboard(Activity activity, boolean clearFocus) {
        // With nothing focused there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (clearFocus) {
            view.clearFocus();
        }
    }

    /** An indeterminate progress dialog, built but not shown. */
    public static MaterialDialog createProgressDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_loading)
                .progress(true, 0)
                .build();
    }

    /** Records whether the app is on screen (the activity is between onResume and onPause). */
    public static void onActivityStateChange(Activity activity) {
        // Any activity that is not a BaseActivity counts as off screen, and the value reflects
        // resumed as it is at call time, so the call must come after that flag is updated.
        BaseApplication.isInForeground = activity instanceof BaseActivity
                && ((BaseActivity) activity).resumed;
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, upper-cased in the device locale: "rock ballad" gives
        // "Rock ballad"; null and "" come back as they are.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The song's row in the MediaStore, which other apps can open. */
    private static Uri getSongUri(Song song) {
        // Built from cursorId, the MediaStore _ID, not from the app database's own id.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId);
    }

    public static void shareSong(Context context, Song song) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, getSongUri(song)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_share_song)));
    }

    public static void shareSongs(Context context, List<Song> songs) {
        // One URI per song, in list order; an empty list still opens the chooser with no streams.
        ArrayList<Uri> uris = new ArrayList<>();
        for (Song song : songs) {
            uris.add(getSongUri(song));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_share_song)));
    }

    /** Setting the ringtone needs the "modify system settings" grant from Android 6 on. */
    public static boolean canWriteSettings(Context context) {
        // Below Android 6 this is always true without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Opens the system's "modify system settings" page for this app; the result comes back as request 10. */
    public static void requestWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // With a context that is not an Activity nothing is started and no result ever comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10);
        }
    }

    public static void setRingtone(Context context, Song song) {
        // This writes a system setting, so it belongs after canWriteSettings has returned true;
        // the toast follows at once with the song title filled into the message.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, getSongUri(song));
        showMessage(context, context.getString(R.string.msg_set_ringtone_ok, song.title));
    }

    /**
     * Menus place their popup in screen coordinates (getLocationOnScreen); attachedInDecor false
     * (Android 5.1 on) keeps the window from being moved inside the activity's decor insets.
     */
    public static void setupPopupWindow(PopupWindow popupWindow, boolean attachedInDecor) {
        // Below Android 5.1 the window keeps its default placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAttachedInDecor(attachedInDecor);
        }
    }
}
