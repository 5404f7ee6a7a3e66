/*
 * Custom frame view that builds its children on its first attach and ties itself to the hosting
 * BaseActivity. The constructor finds the activity by unwrapping the context and registers with
 * it. On ON_DESTROY, release resets the inflated flag, so a later attach would inflate the layout
 * again.
 */
package com.free.music.mp3.player.ui.base.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.FrameLayout;

import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.base.lifecycle.LifecycleEvent;

/**
 * Frame view with its own layout. The layout is inflated when the view is first attached, after the
 * subclass fields are set. Inside a BaseActivity it is released when the activity is destroyed.
 */
public abstract class BaseFrameLayout extends FrameLayout {

    /**
     * True from the first attach until release. It keeps a detach and reattach from inflating the
     * layout a second time.
     */
    private boolean inflated = false;

    public BaseFrameLayout(Context context) {
        super(context);
        // Runs during construction, before subclass fields are set, so only the activity lookup
        // and registration happen here.
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setLifecycleListener(this);
        }
    }

    public abstract void inflateLayout();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            inflated = true;
            inflateLayout();
        }
    }

    /**
     * The BaseActivity this view lives in, or null (e.g. a view shown by a service).
     */
    public BaseActivity getBaseActivity() {
        Context context = getContext();
        // Walks the wrapper chain, for example a theme wrapper around the activity, until it finds
        // a BaseActivity or reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void onLifecycleEvent(LifecycleEvent event) {
        // A view that was never attached was never inflated, so it has nothing to release.
        if (event == LifecycleEvent.ON_DESTROY && inflated) {
            release();
        }
    }

    public void release() {
        inflated = false;
    }
}
