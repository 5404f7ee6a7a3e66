/*
 * Shared base for the home-screen widget providers of every size. When the launcher asks for an
 * update, the provider first shows the no-song views with all buttons wired. It then broadcasts to
 * a running MusicService, which answers with the current song. Every view push goes through
 * pushUpdate, which uses a process-wide set of ids to send a full update to a widget the first
 * time and partial ones afterwards. Subclasses also get drawing helpers: subtitle choice, a
 * fallback cover and rounded covers, device and screen checks, and a stored per-widget layout
 * choice.
 */
package com.free.music.mp3.player.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_4x1_Card;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_4x1_Classic;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_4x2;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_4x5;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_5x1;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_5x2;
import com.free.music.mp3.player.pservices.appwidgets.AppWidget_5x5;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the home-screen widgets. Placed widgets first show the no-song views; MusicService then
 * draws them (updateWidget) whenever the song, the play state or the modes change.
 */
public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Widget ids that got a full update in this process. Later pushes only change the views they
     * set (partial update), so the cover and the text, pushed separately, don't wipe each other.
     */
    private static final Set<Integer> shownIds = new HashSet<>();

    protected int[] widgetIds;

    /**
     * The shared instance of every widget size (must be called on the main thread: some widgets
     * make a Handler when created).
     */
    public static BaseAppWidget[] getWidgets() {
        // Builds a new array on each call, in a fixed order of sizes.
        return new BaseAppWidget[]{AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};
    }

    public abstract int getLayoutId(Context context);

    public abstract String getWidgetName();

    /** 1 for the one-row widgets, 2 for two rows, 5 for five. */
    public abstract int getWidgetType();

    /** {width dp, height dp, padding dp} */
    protected abstract int[] getWidgetSize();

    public abstract void updateWidget(MusicService service, int[] appWidgetIds);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The default views go out first, so a newly placed widget shows something even when no
        // service is running to answer the broadcast.
        defaultAppWidget(context, appWidgetIds);
        // A running service answers with the current song (its registered receiver).
        Intent updateIntent = new Intent(MusicService.APP_WIDGET_UPDATE);
        updateIntent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, getWidgetName());
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // This flag keeps the broadcast away from manifest-declared receivers, so only a receiver
        // registered at runtime gets it. When the service is not running, nothing answers and the
        // default views remain.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Dropping deleted ids keeps the set limited to placed widgets, so the set does not grow
        // with every widget ever removed.
        synchronized (shownIds) {
            for (int id : appWidgetIds) {
                shownIds.remove(id);
            }
        }
    }

    /**
     * The views while nothing plays: the no-song message, with the buttons wired.
     */
    protected void defaultAppWidget(Context context, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Because a later partial update only applies the views it sets, these visibilities stay
        // as they are until some push sets them again.
        views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
        views.setViewVisibility(R.id.rl_control_music, View.GONE);
        linkButtons(context, views);
        pushUpdate(context, views, appWidgetIds);
    }

    /**
     * Play/pause, next, previous, shuffle and repeat go to MusicService; the cover, the titles and
     * the no-song message open the app.
     */
    protected void linkButtons(Context context, RemoteViews views) {
        ComponentName serviceName = new ComponentName(context, MusicService.class);
        views.setOnClickPendingIntent(R.id.button_toggle_play_pause, buildServiceIntent(context, MusicService.ACTION_TOGGLE_PAUSE, serviceName));
        views.setOnClickPendingIntent(R.id.button_next, buildServiceIntent(context, MusicService.ACTION_SKIP, serviceName));
        views.setOnClickPendingIntent(R.id.button_prev, buildServiceIntent(context, MusicService.ACTION_REWIND, serviceName));
        views.setOnClickPendingIntent(R.id.ib_shuffle, buildServiceIntent(context, MusicService.ACTION_TOGGLE_SHUFFLE, serviceName));
        views.setOnClickPendingIntent(R.id.ib_repeat, buildServiceIntent(context, MusicService.ACTION_TOGGLE_REPEAT, serviceName));

        Intent openApp = new Intent(context, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every widget shares this one PendingIntent,
        // and its intent is refreshed on each call.
        PendingIntent openAppIntent = PendingIntent.getActivity(context, 0, openApp, pendingFlags());
        views.setOnClickPendingIntent(com.utility.R.id.image, openAppIntent);
        views.setOnClickPendingIntent(R.id.media_titles, openAppIntent);
        views.setOnClickPendingIntent(R.id.msg_no_selected_song, openAppIntent);
    }

    private static PendingIntent buildServiceIntent(Context context, String action, ComponentName serviceName) {
        // Each button's action differs, so these stay distinct PendingIntents even though all use
        // request code 0, because intent matching compares actions.
        Intent intent = new Intent(action).setComponent(serviceName);
        // From Android O a background app may not start a plain service, so the tap starts
        // MusicService as a foreground service, which must then go foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, 0, intent, pendingFlags());
        }
        return PendingIntent.getService(context, 0, intent, pendingFlags());
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists from API 23 and is required on API 31 and later.
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of keeping its
        // old extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Shows views on the given widgets (all of this provider's when null): a full update the first
     * time, a partial one after that.
     */
    protected void pushUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Null or empty ids mean every placed widget of this provider. They are looked up by the
        // runtime class, so each subclass finds only its own widgets.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        }
        // When no widget of this kind is placed, there is nothing to push.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        List<Integer> fresh = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        // HashSet.add returns true only for an id not yet present, so one call both sorts the id
        // and records it. The lock makes that atomic across threads. For example, with ids {5, 7}
        // and 5 already shown, fresh is [7] and shown is [5].
        synchronized (shownIds) {
            for (int id : appWidgetIds) {
                (shownIds.add(id) ? fresh : shown).add(id);
            }
        }
        // A partial update is ignored for a widget that has had no full update. The set is static
        // and starts empty in a new process, so each id gets one full update per process before
        // partial ones.
        if (!fresh.isEmpty()) {
            manager.updateAppWidget(toArray(fresh), views);
        }
        if (!shown.isEmpty()) {
            // Partial updates apply only the actions recorded in views, so a cover push and a text
            // push do not erase each other.
            manager.partiallyUpdateAppWidget(toArray(shown), views);
        }
    }

    /**
     * Unboxes the list into the int array that the AppWidgetManager calls take.
     */
    private static int[] toArray(List<Integer> ids) {
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    /**
     * The second line under the title: the artist, or the album when the artist is unknown.
     */
    protected String getSubtitle(Song song) {
        // The string "<unknown>" is matched literally. An artist of "<unknown>" with album "Live"
        // gives "Live", and a null album is returned as null.
        if (song.artistName == null || song.artistName.isEmpty() || "<unknown>".equals(song.artistName)) {
            return song.albumName;
        }
        return song.artistName;
    }

    /**
     * The cover to show: the loaded bitmap, or the bundled widget cover when there is none.
     */
    protected Bitmap prepareCover(Resources resources, Bitmap cover) {
        if (cover == null) {
            // The bundled cover is decoded afresh on every call that has no cover.
            return BitmapFactory.decodeResource(resources, R.drawable.ic_cover_widget);
        }
        return cover;
    }

    /**
     * src scaled to width x height with each corner rounded by its own radius (top-left,
     * top-right, bottom-left, bottom-right).
     */
    protected Bitmap createRoundedBitmap(Bitmap src, int width, int height, float tl, float tr, float bl, float br) {
        if (src == null) {
            return null;
        }
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The matrix stretches src to exactly width x height, ignoring aspect ratio. A 500x500
        // cover drawn into 200x100 scales x by 0.4 and y by 0.2.
        matrix.setScale(width / (float) src.getWidth(), height / (float) src.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Path path = new Path();
        // addRoundRect takes x,y radius pairs clockwise from top-left: top-left, top-right,
        // bottom-right, bottom-left. That is why br comes before bl here, against the parameter
        // order.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        // Only the rounded path is painted, so the pixels cut off at the corners stay transparent
        // in the ARGB_8888 bitmap.
        canvas.drawPath(path, paint);
        return rounded;
    }

    protected boolean isNote8(Context context) {
        // Matches by model-code prefix, so every variant suffix after SM-N950 counts; the context
        // is not used.
        return Build.MODEL != null && Build.MODEL.startsWith("SM-N950");
    }

    protected boolean isS8(Context context) {
        return Build.MODEL != null && (Build.MODEL.startsWith("SM-G950") || Build.MODEL.startsWith("SM-G955"));
    }

    protected boolean isLargeScreen(Context context) {
        // screenLayout packs several fields, and masking isolates the size class. Its constants
        // rise from small to xlarge, so both large and xlarge pass.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so this test gives the same
        // answer in portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    protected boolean isHighDensity(Context context) {
        // DENSITY_XXHIGH is 480 dpi; any density at or above it counts.
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }

    private String layoutKey() {
        // Each widget name gets its own preference key, so each size keeps its own layout choice;
        // providers returning the same name would share one.
        return "com.free.music.mp3.player.mp3.mp3playerproWIDGET_LAYOUT_" + getWidgetName();
    }

    /** True when a layout other than the default was chosen for this widget. */
    protected boolean hasCustomLayout(Context context) {
        String layout = SharedPreference.getString(context, layoutKey(), null);
        // A missing value and a stored "default" both count as no custom layout, while
        // hasSavedLayout tells the two apart.
        return layout != null && !"default".equals(layout);
    }

    /** True when a layout choice is stored for this widget. */
    protected boolean hasSavedLayout(Context context) {
        return SharedPreference.getString(context, layoutKey(), null) != null;
    }

    /** Stores the default layout as this widget's choice. */
    protected void resetLayout(Context context) {
        // After this call, hasSavedLayout is true while hasCustomLayout stays false.
        SharedPreference.setString(context, layoutKey(), "default");
    }
}
