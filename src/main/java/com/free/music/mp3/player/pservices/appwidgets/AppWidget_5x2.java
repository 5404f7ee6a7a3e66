/*
 * Drives the two-row widget, which adds elapsed and total time and a progress bar to the controls,
 * and keeps it current with a once-per-second refresh loop. updateWidget builds and pushes the
 * views at once, then installs a new updateTask on the instance's Handler, to run after 1000 ms.
 * Each run rebuilds the views and reloads the cover only while BaseApplication reports the app is
 * not in the foreground, and reposts itself every 1000 ms as long as the service is playing. The
 * cover is pushed after Glide delivers or fails, in a separate RemoteViews that holds only the
 * image.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.free.music.mp3.player.pservices.imaging.SongImageLoader;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.DebugLog;

public class AppWidget_5x2 extends BaseAppWidget {
    /**
     * Lazily created singleton; handler, updateTask and coverTarget live on it, so every caller
     * shares one refresh loop.
     */
    private static AppWidget_5x2 instance;
    /**
     * Handler() binds to the Looper of the thread that constructs the singleton, and throws on a
     * thread with no Looper.
     */
    private Handler handler = new Handler();

    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }


    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 200, 4};
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x2;
    }

    /**
     * The refresh runnable currently in use; replaced on each updateWidget call.
     */
    private Runnable updateTask = null;
    private Target<Bitmap> coverTarget;
    /**
     * Cached in a static on first use, from the small image dimension rather than the classic
     * widget's.
     */
    private static int imageSize;
    private static float cornerRadius;

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x2");

        if (service == null) return;

        widgetIds = appWidgetIds;
        // Recreates the handler if the field has been set to null.
        if (handler == null) {
            handler = new Handler();
        }

        // Immediate push, so the widget changes without waiting for the first tick.
        buildViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(updateTask);
        // Each tick captures service and appWidgetIds from this call; a later updateWidget swaps
        // in a new runnable carrying its own ids.
        updateTask = new Runnable() {
            public void run() {
                if (service == null) return;

                // While the app is in the foreground a tick skips both the rebuild and the cover
                // load, but it still reaches the repost check below.
                if (!BaseApplication.isInForeground) {
                    buildViews(service, appWidgetIds);

                    // The song is read again on each tick, so a track change between ticks loads
                    // the new cover.
                    final Song song = AppPreferences.getCurrentSong(service);

                    if (imageSize == 0) {
                        imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                    }
                    if (cornerRadius == 0) {
                        cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    }

                    final Context applicationContext = service.getApplicationContext();
                    service.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the previous cover request before starting the next, so only
                            // the latest load reaches showCover.
                            if (coverTarget != null) {
                                Glide.clear(coverTarget);
                            }

                            coverTarget = SongImageLoader
                                    .RequestParams
                                    .of(Glide.with(applicationContext), song)
                                    .setThumbnail(true)
                                    .build()
                                    .build()
                                    .dontAnimate()
                                    .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            showCover(null);
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            showCover(bitmap);
                                        }

                                        private void showCover(Bitmap bitmap) {
                                            // A fresh RemoteViews with only the image set, rather
                                            // than the views that buildViews pushed.
                                            RemoteViews remoteViews = new RemoteViews(service.getPackageName(), getLayoutId(applicationContext));
                                            if (bitmap == null) {
                                                remoteViews.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_cover_widget));
                                            } else {
                                                bitmap = prepareCover(service.getResources(), bitmap);
                                                // Rounded with cornerRadius only in the first corner
                                                // argument, unlike the classic widget's first and
                                                // third.
                                                bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, 0, 0);
                                                remoteViews.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                            }
                                            pushUpdate(service, remoteViews, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }

                // Reposts only while playing: after a pause the loop ends with this tick, and the
                // next updateWidget call starts it again.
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
     * Builds the full control views and pushes them; called by updateWidget directly and by each
     * tick.
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = AppPreferences.getCurrentSong(service);

        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, song.artistName);

                // The end-time text uses the song's stored duration, while the bar percentage uses
                // the service's progress and the service's duration.
                long duration = song.duration;
                long position = service.getSongProgressMillis();

                views.setTextViewText(R.id.endTime, AppUtils.formatDuration(duration));
                views.setTextViewText(R.id.startTime, AppUtils.formatDuration(position));
                // Max is 100, so the value from getProgressPercentage is read as a percent; false
                // keeps the bar determinate.
                views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(position, service.getSongDurationMillis()), false);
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
        return "app_widget_5x2";
    }
}
