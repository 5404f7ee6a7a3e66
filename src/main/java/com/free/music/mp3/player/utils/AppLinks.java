/*
 * Static helpers that start the feedback, rate and share intents. A missing handler app is caught
 * and reported with a message for feedback and rating. Sharing goes through the system chooser
 * instead.
 */
package com.free.music.mp3.player.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * The intents of the feedback, rate and share rows: a mail to the maker, the app's store page and
 * a share of its store link.
 */
public class AppLinks {

    /**
     * Web prefix of the store page. The package name is appended to it by links, rateApp and
     * shareApp.
     */
    private static final String STORE_WEB = "https://play.google.com/store/apps/details?id=";

    // The app's store links, market app first, for the rating prompt.
    public static final String[] links = {
            "market://details?id=com.free.music.mp3.player.mp3.mp3playerpro",
            STORE_WEB + "com.free.music.mp3.player.mp3.mp3playerpro"
    };

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The subject is the
        // feedback string formatted with the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_feedback_subject, context.getString(R.string.app_name)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(context, R.string.msg_no_app_for_action);
        }
    }

    /** Opens the store app on the app's page, or the store's web page when no store app is there. */
    public static void rateApp(Context context) {
        try {
            // Builds the id from getPackageName() at run time, so it follows the installed
            // package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + context.getPackageName())));
            } catch (ActivityNotFoundException e2) {
                AppUtils.showMessage(context, R.string.msg_no_app_for_action);
            }
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Share text formatted from the app name and the store web link.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.lbl_share_app_text,
                context.getString(R.string.app_name), STORE_WEB + context.getPackageName()));
        // The chooser lists every app that accepts text/plain, under the share label.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_settings_share)));
    }
}
