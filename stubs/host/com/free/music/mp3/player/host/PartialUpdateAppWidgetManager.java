/*
 * Host part for Robolectric (tests only): Robolectric's AppWidgetManager has no partial update,
 * so partiallyUpdateAppWidget reaches no host. This applies the views' actions onto the widget's
 * current view, as a launcher merges a partial update into what it shows.
 * Use with @Config(shadows = PartialUpdateAppWidgetManager.class).
 */
package com.free.music.mp3.player.host;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Ids lacking a view from getViewFor are skipped silently, and actions are reapplied in place.
 */
@Implements(AppWidgetManager.class)
public class PartialUpdateAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            View view = getViewFor(id);
            if (view != null) {
                views.reapply(RuntimeEnvironment.getApplication(), view);
            }
        }
    }
}
