/*
 * Stand-in for the maker's library (com.free.lib), which no registry serves: makes the locale of
 * the given (locale-wrapped) context the process default.
 */
package com.free.lib;

import android.content.Context;

import java.util.Locale;

public class AppLocale {

    public static void apply(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }
}
