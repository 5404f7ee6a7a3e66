/*
 * Holds a global flag and a helper that starts an interstitial request for the ad unit in
 * R.string.interstitial_id.
 */
package com.free.music.mp3.player.utils;

import android.content.Context;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Debug switch (no banners on the player page) and the interstitial request.
 */
public class DebugFlags {
    /**
     * Mutable and shared by everything that reads it.
     */
    public static boolean debugMode = false;

    /**
     * Starts loading an interstitial; the listener hears whether it filled.
     */
    public static InterstitialAd loadInterstitial(Context context, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_id));
        interstitialAd.setAdListener(listener);
        // Loading is asynchronous; the caller keeps the returned instance and learns through the
        // listener whether it can be shown.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }
}
