/*
 * Resolves the app's chosen language into a Locale and returns a context whose resources use it.
 * wrapContext reapplies the stored choice, while setLanguage stores a new one first and then
 * applies it. Both end in updateLocale, which also changes the process-wide default Locale, so the
 * fallback built by getSavedLanguage follows the last language applied.
 */
package com.free.music.mp3.player.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    private static final String LANGUAGE_SELECTED =
            "com.free.music.mp3.player.mp3.mp3playerproLANGUAGE_SELECTED";

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrapContext(Context context) {
        return updateLocale(context, getSavedLanguage(context));
    }

    public static Context setLanguage(Context context, String language) {
        saveLanguage(context, language);
        return updateLocale(context, language);
    }

    /**
     * With nothing stored, the fallback comes from the current default Locale: language en with
     * country US gives en-US, and a locale with no country gives just en.
     */
    public static String getSavedLanguage(Context context) {
        return SharedPreference.getString(context, LANGUAGE_SELECTED, Locale.getDefault().getLanguage() +
                (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()));
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String language) {
        SharedPreference.setString(context, LANGUAGE_SELECTED, language);
    }

    private static ContextWrapper updateLocale(Context context, String language) {
        Locale locale;
        if (language.equals("auto"))
            locale = Resources.getSystem().getConfiguration().locale;
        else if (language.equals("zh-rCN") || language.equals("zh"))
            locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("zh-rTW"))
            locale = Locale.TRADITIONAL_CHINESE;
        else {
            // Other codes are split on the dash, so pt-BR becomes language pt with country BR, and
            // a code with no dash becomes a language-only Locale.
            String[] codes = language.split("-");
            locale = codes.length > 1 ? new Locale(codes[0], codes[1]) : new Locale(codes[0]);
        }
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // From API 17 on, a new context carries the configuration, so callers must use the
        // returned context; older versions update the existing resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return new LocaleContextWrapper(context);
    }
}
