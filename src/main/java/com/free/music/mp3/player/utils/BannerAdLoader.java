/*
 * Fills a container with a banner by walking a list of ad unit ids: requestAd builds an AdView for
 * one id, and each failure moves on to the next, until one loads or the list ends and listener and
 * onFailed hear of it. Only one AdView is kept; each new request destroys the previous one. The
 * container, the listeners and the id list are fields overwritten by every load, so the callbacks
 * of a request still running report to whatever the latest load set. The three-argument load and
 * showIn move an already loaded banner into another container without requesting again.
 */
package com.free.music.mp3.player.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner, trying each ad unit id in turn until one fills. The banner is shown in its
 * container once loaded; while nothing has filled it stays hidden and onFailed is told.
 */
public class BannerAdLoader {

    /**
     * Told when no ad unit filled; gets the container (may be null).
     */
    public interface OnFailedListener {
        void onFailed(View container);
    }

    private final Context context;
    private AdView adView;
    private ViewGroup container;
    private AdListener listener;
    private OnFailedListener onFailedListener;
    /**
     * Tried in array order; index 0 is the preferred unit.
     */
    private String[] adUnitIds;

    public BannerAdLoader(Context context) {
        this.context = context;
    }

    public BannerAdLoader load(ViewGroup container, String... adUnitIds) {
        return load(container, null, null, adUnitIds);
    }

    /**
     * Requests a banner for the ids; a null container keeps it for a later showIn.
     */
    public BannerAdLoader load(ViewGroup container, AdListener listener, OnFailedListener onFailed, String... adUnitIds) {
        this.adUnitIds = adUnitIds;
        this.listener = listener;
        this.onFailedListener = onFailed;
        this.container = container;
        // With no ids no AdView is created at all, and onFailed is called straight away.
        if (adUnitIds == null || adUnitIds.length == 0) {
            notifyFailed();
            return this;
        }
        requestAd(0);
        return this;
    }

    /**
     * Shows the banner already loaded in another container.
     */
    public BannerAdLoader load(ViewGroup container, AdListener listener, OnFailedListener onFailed) {
        this.listener = listener;
        this.onFailedListener = onFailed;
        this.container = container;
        // Visibility doubles as the "loaded" flag, since requestAd makes the view visible only in
        // onAdLoaded.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            attachTo(container);
        } else {
            notifyFailed();
        }
        return this;
    }

    public void showIn(LinearLayout container) {
        this.container = container;
        if (adView != null) {
            attachTo(container);
        }
    }

    public View getAdView() {
        return adView;
    }

    private void requestAd(final int index) {
        final AdView view = new AdView(context);
        // Size is chosen from the container at request time: no container gives a medium
        // rectangle, one present gives a smart banner.
        view.setAdSize(container == null ? AdSize.MEDIUM_RECTANGLE : AdSize.SMART_BANNER);
        view.setAdUnitId(adUnitIds[index]);
        // Kept hidden until it fills, so an empty container shows nothing.
        view.setVisibility(View.GONE);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                view.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With ids {a, b}: a fails, so b is requested; b fails too, so the AdListener gets
                // the last error code and onFailed is called once.
                if (index + 1 < adUnitIds.length) {
                    requestAd(index + 1);
                } else {
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode);
                    }
                    notifyFailed();
                }
            }
        });
        // The previous view is destroyed before the new one replaces it in the field and in the
        // container.
        if (adView != null) {
            adView.destroy();
        }
        adView = view;
        // Attached before loading so it already sits, hidden, in the container when the ad
        // arrives.
        attachTo(container);
        view.loadAd(new AdRequest.Builder().build());
    }

    private void attachTo(ViewGroup target) {
        if (target == null || adView == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its previous container before
        // being added.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the container so the banner is its only child.
        target.removeAllViews();
        target.addView(adView);
    }

    private void notifyFailed() {
        if (onFailedListener != null) {
            onFailedListener.onFailed(container);
        }
    }
}
