/*
 * Keeps the views that asked for activity lifecycle events and forwards each event to them. After
 * ON_DESTROY the list is emptied, so destroyed views are neither kept nor called again.
 */
package com.free.music.mp3.player.ui.base.lifecycle;

import com.free.music.mp3.player.ui.base.views.BaseFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each lifecycle event to the registered views, in registration order.
 */
public class LifecycleDispatcher {

    private final List<BaseFrameLayout> listeners = new ArrayList<>();

    public void addListener(BaseFrameLayout listener) {
        // Null and repeated registrations are ignored, so each view gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatch(LifecycleEvent event) {
        // A copy, so a view may release itself while the event is passed on.
        for (BaseFrameLayout listener : new ArrayList<>(listeners)) {
            listener.onLifecycleEvent(event);
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            listeners.clear();
        }
    }
}
