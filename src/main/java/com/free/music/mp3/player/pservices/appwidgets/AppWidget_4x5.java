/*
 * Draws the current song into a 4x5 widget with title, subtitle, queue position, times, a progress
 * bar and the playback controls. updateWidget pushes the text and controls once, then cancels any
 * earlier refresh loop and posts a new one that ticks every second while music plays. Each tick,
 * only while the app is not in the foreground, redraws the views and requests the cover again on
 * the UI thread, pushing it in a RemoteViews that sets only the image. Unlike the 4x1 and 4x2, no
 * cover size or radius is cached here; each tick measures the screen anew.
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
 * 4x5 widget with one layout. Its cover is loaded only from the refresh loop, never directly by
 * updateWidget.
 */
public class AppWidget_4x5 extends BaseAppWidget {

    /**
     * Lazily created by the synchronized getInstance, so one instance holds handler, refreshTask
     * and coverTarget for every update.
     */
    private static AppWidget_4x5 instance;
    private Target<Bitmap> coverTarget;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * instance, and the ticks run there.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = null;

    public static synchronized AppWidget_4x5 getInstance() {
        if(instance == null) {
            instance = new AppWidget_4x5();
        }

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // One layout for every screen, unlike the 4x1 and 4x2, which pick a larger one on some
        // screens.
        return R.layout.app_widget_big;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        if(service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        if(handler == null) {
            handler = new Handler();
        }

        // Draws text and controls right away; no cover is requested until the first tick one
        // second later, and none at all while the app is in the foreground.
        updateViews(service, appWidgetIds);

        // Cancel the loop of an earlier update before starting a new one
        if(refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // The pending tick of the earlier loop was removed just above, so only one loop runs on
        // this handler at a time.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if(service == null) {
                    return;
                }

                if(!BaseApplication.isInForeground) {
                    updateViews(service, appWidgetIds);

                    // The song is read again on every tick, so a track change is picked up by the
                    // next cover request.
                    final Song song = AppPreferences.getCurrentSong(service);
                    final Point size = ScreenSize.getScreenSize(service);
                    // The square target side is the shorter screen edge; for a 1080 by 1920
                    // screen, the cover is requested at 1080 by 1080 pixels.
                    final int imageSize = Math.min(size.x, size.y);
                    final Context context = service.getApplicationContext();
                    // into must run on the main thread; clearing the previous target first cancels
                    // the request left from the last tick, since a new one is made every second.
                    service.runOnUiThread(() -> {
                        if (coverTarget != null)
                            Glide.clear(coverTarget);
                        coverTarget = SongImageLoader.RequestParams.of(Glide.with(context), song)
                                .setThumbnail(true)
                                .build()
                                .build()
                                .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                                        showBitmap(bitmap);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        showBitmap(null);
                                    }

                                    private void showBitmap(Bitmap bitmap) {
                                        // A new RemoteViews carrying only the image; it is not the
                                        // object updateViews just pushed.
                                        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

                                        if (bitmap == null) {
                                            Bitmap placeHolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_widget);
                                            views.setImageViewBitmap(com.utility.R.id.image, placeHolder);
                                        } else {
                                            // The bitmap is set as loaded, without prepareCover or
                                            // rounding, as in the 5x5 and unlike the others.
                                            views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                        }
                                        pushUpdate(service, views, appWidgetIds);
                                    }
                                });
                    });
                }

                // The next tick is posted only while playing, so after a pause the loop stops
                // after one more tick; the next updateWidget starts it again.
                if(service.isPlaying()) {
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        // The first tick runs one second after this update.
        handler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Unlike updateWidget, this does not store widgetIds.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        if(service == null) {
            return;
        }

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        // Set the info for the views that are visible in the current layout
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 marks no selected song; the message then shows and the controls are
        // hidden.
        if(song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // Title and text are hidden one by one here, where the 4x1 and 4x2 hide the whole
            // media_titles row.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(com.utility.R.id.title, View.GONE);
                views.setViewVisibility(com.utility.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(com.utility.R.id.title, View.VISIBLE);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                // The queue index is zero-based and the sum is evaluated before the string join,
                // so index 0 in a queue of 12 shows "1/12".
                views.setTextViewText(R.id.position, service.getQueuePosition() + 1 + "/" + service.getPlayingQueue().size());
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
                int position = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, AppUtils.formatDuration(song.duration));
                views.setTextViewText(R.id.startTime, AppUtils.formatDuration(position));
                // Both the end label and the bar use song.duration here, whereas the 4x2 bar uses
                // the service's duration.
                views.setProgressBar(R.id.pb_playing_song, 100, AppUtils.getProgressPercentage(position, song.duration), false);
            }
            if(service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int repeatMode = service.getRepeatMode();
            // Modes that match none of the three constants leave the repeat icon as the layout
            // sets it.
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

            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getWidgetType() {
        // Type code 5, beside 1 for the 4x1 classic and 2 for the 4x2.
        return 5;
    }
}
