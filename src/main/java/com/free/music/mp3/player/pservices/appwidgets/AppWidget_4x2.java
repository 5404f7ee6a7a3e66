/*
 * Draws the current song into a 4x2 widget with title, artist, elapsed and total time, a progress
 * bar and controls, and keeps that text ticking once a second while music plays. updateWidget
 * first draws text and controls through updateViews, then requests the cover on the UI thread,
 * then cancels any earlier refresh loop and posts a new one on handler. Each cover result is
 * pushed in a RemoteViews of its own that sets only the image. Cover size and corner radius are
 * static and read from resources once. widgetIds, coverTarget, handler and refreshTask belong to
 * the single instance returned by getInstance.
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

public class AppWidget_4x2 extends BaseAppWidget {

    private static AppWidget_4x2 instance;
    private static int imageSize;
    private static float cornerRadius;
    private Target<Bitmap> coverTarget;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * instance, so the refresh ticks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The current refresh loop, kept so the next updateWidget can remove its pending tick.
     */
    private Runnable refreshTask = null;

    public static synchronized AppWidget_4x2 getInstance() {
        if(instance == null) {
            instance = new AppWidget_4x2();
        }

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 200, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        return isLargeScreen(context) || isTablet(context) || isHighDensity(context)
                ? R.layout.app_widget_small_large
                : R.layout.app_widget_small;
    }

    @Override
    public void updateWidget(MusicService service, final int[] appWidgetIds) {
        if(service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        // Recreates the handler if it is null, so the removeCallbacks and postDelayed calls below
        // always have one.
        if(handler == null) {
            handler = new Handler();
        }

        // Text and controls are pushed before the cover request begins, so they appear without
        // waiting for the image.
        updateViews(service, appWidgetIds);

        // Read here for the cover request; updateViews reads the current song again on its own.
        final Song song = AppPreferences.getCurrentSong(service);

        // A value of 0 means not read yet; once read, both values are kept for every later call
        // from any update.
        if (imageSize == 0) {
            imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        final Context context = service.getApplicationContext();

        // Glide's into must run on the main thread, so the request is posted to it; any earlier
        // target is cleared first so its late result cannot replace this cover.
        service.runOnUiThread(() -> {
            if(coverTarget != null)
                Glide.clear(coverTarget);
            coverTarget = SongImageLoader.RequestParams.of(Glide.with(context), song)
                    .setThumbnail(true)
                    .build().build()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            showBitmap(null);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            showBitmap(bitmap);
                        }

                        private void showBitmap(Bitmap bitmap) {
                            // A new RemoteViews that holds only the image, built when the load
                            // ends; it is not the object updateViews pushed.
                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

                            if (bitmap == null) {
                                Bitmap placeHolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_widget);
                                views.setImageViewBitmap(com.utility.R.id.image, placeHolder);
                            } else {
                                // Rounded into an imageSize square, with only the first of the
                                // four corner radius arguments non-zero.
                                bitmap = createRoundedBitmap(prepareCover(service.getResources(), bitmap),
                                        imageSize, imageSize,
                                        cornerRadius, 0, 0, 0);
                                views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                            }
                            pushUpdate(service, views, appWidgetIds);
                        }
                    });
        });

        // Cancel the loop of an earlier update before starting a new one
        if(refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Each tick re-renders text and progress only while the app is not in the foreground. It
        // schedules the next tick only while playing, so after a pause the loop ends until the
        // next updateWidget starts it again.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if(service == null) {
                    return;
                }

                if(!BaseApplication.isInForeground) {
                    updateViews(service, appWidgetIds);
                }

                if(service.isPlaying()) {
                    // Example: an update at t=0 gives ticks at 1 s, 2 s and so on; if playback
                    // pauses at 2.5 s, the tick at 3 s still redraws once and then posts nothing
                    // more.
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        // The first tick runs one second after this update, which has already drawn the views
        // itself.
        handler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Rebuilds and pushes the text, progress and controls, leaving the cover alone; it is called
     * once from updateWidget and then from each refresh tick.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if(service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final Song song = AppPreferences.getCurrentSong(service);
        final boolean isPlaying = service.isPlaying();
        // A cursorId of -1 means no song is selected; only the message shows then, and the
        // controls are hidden.
        if(song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // This widget shows artistName directly, as the 5x2 does; the others use getSubtitle.
                views.setTextViewText(com.utility.R.id.text, song.artistName);
                // The bar's max is 100, so the value is read on a 0–100 scale. The bar uses
                // service.getSongDurationMillis while the end label uses song.duration.
                int position = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, AppUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, AppUtils.formatDuration(position));
                views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(position, service.getSongDurationMillis()), false);
            }
            if(service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int repeatMode = service.getRepeatMode();
            // If no constant matches, the repeat icon stays as the layout sets it.
            if (repeatMode == MusicService.REPEAT_MODE_NONE) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
            } else if (repeatMode == MusicService.REPEAT_MODE_ALL) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
            } else if (repeatMode == MusicService.REPEAT_MODE_THIS) {
                views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
            }
            // The play button shows the pause icon while playing and the play icon otherwise, so
            // each tick reflects the state read at that moment.
            views.setImageViewResource(R.id.button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_pause_widget
                    : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }
}
