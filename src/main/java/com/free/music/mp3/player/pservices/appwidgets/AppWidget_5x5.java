/*
 * Drives the large widget, which shows the queue position and a progress bar beside the controls
 * and cover, using the same once-per-second loop as the two-row widget. updateWidget pushes
 * freshly built views, then installs a new updateTask on the Handler, to run after 1000 ms. On
 * each tick, when the app is not in the foreground, it rebuilds the views and loads the current
 * song's cover as a square sized to the shorter screen side. The tick reposts itself while the
 * service is playing. coverTarget is kept on the singleton so each load clears the one before it.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.appwidgets.base.BaseAppWidget;
import com.free.music.mp3.player.pservices.helpers.ScreenSize;
import com.free.music.mp3.player.pservices.imaging.SongImageLoader;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.DebugLog;

/**
 * Big widget implementation
 */
public class AppWidget_5x5 extends BaseAppWidget {

    /**
     * Lazily created singleton shared by every caller, and with it one handler, one updateTask and
     * one coverTarget.
     */
    private static AppWidget_5x5 instance;

    /**
     * Most recent cover load; cleared before each new one so an earlier request cannot deliver
     * after a later one.
     */
    private Target<Bitmap> coverTarget;

    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 550, 4};
    }

    @Override
    public int getWidgetType() {
        return 5;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    /**
     * Bound to the Looper of the thread that first constructs the singleton; every tick is posted
     * and reposted through it.
     */
    private Handler handler = new Handler();
    /**
     * Only the latest runnable is kept, because updateWidget removes the old one before installing
     * a new one.
     */
    private Runnable updateTask = null;

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x5");

        if (service == null) return;

        widgetIds = appWidgetIds;
        if (handler == null) {
            handler = new Handler();
        }

        // Immediate push, so the widget changes before the first tick.
        buildViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(updateTask);
        updateTask = new Runnable() {
            public void run() {
                if (service == null) return;

                // In the foreground the tick skips the rebuild and the cover, but still reaches
                // the repost check.
                if (!BaseApplication.isInForeground) {
                    buildViews(service, appWidgetIds);

                    final Song song = AppPreferences.getCurrentSong(service);

                    // The cover is requested square at the shorter screen side: a 1080 by 1920
                    // screen gives a 1080 by 1080 request. It is worked out again on each tick,
                    // not cached.
                    Point size = ScreenSize.getScreenSize(service);
                    final int imageSize = Math.min(size.x, size.y);

                    final Context applicationContext = service.getApplicationContext();

                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }

                            // Unlike the two smaller widgets, this request makes no dontAnimate
                            // call.
                            coverTarget = SongImageLoader
                                    .RequestParams
                                    .of(Glide.with(applicationContext), song)
                                    .setThumbnail(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showCover(bitmap);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        private void showCover(Bitmap bitmap) {
                                            // A fresh RemoteViews holding only the image, pushed
                                            // apart from the views built by buildViews.
                                            RemoteViews remoteViews = new RemoteViews(service.getPackageName(), getLayoutId(applicationContext));
                                            if (bitmap == null) {
                                                // On a failed load the ic_cover_widget placeholder
                                                // is decoded and shown instead.
                                                remoteViews.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                // As in the 4x5 and unlike the other sizes, the bitmap is shown
                                                // as delivered, with no prepareCover or rounded
                                                // corners.
                                                remoteViews.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, remoteViews, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Repost only while playing; once paused the loop stops until updateWidget runs
                // again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(updateTask);
        // The first tick runs 1000 ms after the immediate build.
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * Builds the full control views, including queue position and progress, and pushes them;
     * called directly and from each tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = AppPreferences.getCurrentSong(service);

        // A cursorId of -1 means no current song: the message is shown and the controls are
        // hidden.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Hides the title and subtitle views one by one, where the smaller widgets hide a
            // media_titles container; the position text is left as it was in this case.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);

            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);

                views.setTextViewText(com.utility.R.id.title, song.title);
                // The int sum is evaluated before the string concatenation, and getQueuePosition() is
                // shifted by one for display. Position 2 in a 10-song queue shows "3/10", not
                // "21/10".
                views.setTextViewText(R.id.position, service.getQueuePosition() + 1 + "/" + service.getPlayingQueue().size());
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));

                // The percentage divides the service's progress by the song's stored duration, on
                // a 0 to 100 scale.
                views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(service.getSongProgressMillis(), song.duration), false);
            }
              /*shuffe*/
            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }

              /*repeat*/
            int repeatMode = service.getRepeatMode();

            if (repeatMode == MusicService.REPEAT_MODE_NONE) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
            } else if (repeatMode == MusicService.REPEAT_MODE_ALL) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
            } else if (repeatMode == MusicService.REPEAT_MODE_THIS) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
            }

            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        // Pushed in both branches, so the no-song state also reaches the widget.
        pushUpdate(service, views, appWidgetIds);
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }
}
