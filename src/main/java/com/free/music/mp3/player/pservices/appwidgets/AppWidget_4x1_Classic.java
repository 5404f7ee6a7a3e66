/*
 * Draws the current song into a 4x1 home-screen widget through RemoteViews, reading the song from
 * AppPreferences and the play, shuffle and repeat state from MusicService. When a song is
 * selected, the text and controls are pushed at once. Glide then fetches the cover on the UI
 * thread, and the same RemoteViews object is pushed again with the image set, so that second push
 * carries the text too. The cover size and corner radius are read from resources once and shared
 * by all calls through static fields. The last Glide target is kept so that each new load cancels
 * the one before it.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.appwidgets.base.BaseAppWidget;
import com.free.music.mp3.player.pservices.imaging.SongImageLoader;
import com.utility.DebugLog;

/**
 * Single widget instance showing title, text, shuffle, repeat and play controls, plus a cover with
 * two rounded corners. Every update goes through updateWidget.
 */
public class AppWidget_4x1_Classic extends BaseAppWidget {

    /**
     * Lazily created by getInstance; the synchronized getter keeps two concurrent first calls from
     * building two instances.
     */
    private static AppWidget_4x1_Classic instance;
    /**
     * Cached in pixels from a dimension resource on the first update that has a song; 0 means not
     * read yet, so a later call reads it again.
     */
    private static int imageSize;
    private static float cornerRadius;
    /**
     * Last cover request target; it is cleared before each new request so a slow load for an
     * earlier song cannot push its cover after a newer one.
     */
    private Target<Bitmap> coverTarget;

    public static synchronized AppWidget_4x1_Classic getInstance() {
        if(instance == null) {
            instance = new AppWidget_4x1_Classic();
        }

        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // The larger layout is chosen when any one of the three screen checks holds; otherwise the
        // default classic layout is used.
        return isLargeScreen(context) || isTablet(context) || isHighDensity(context)
                ? R.layout.app_widget_classic_large
                : R.layout.app_widget_classic;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        if(service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        // A fresh RemoteViews on each call; linkButtons attaches the button actions before any
        // content is set.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 marks no selected song; the else branch then shows the message and
        // hides the controls, and no cover is requested.
        if(song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            // The titles row is hidden only when title and artist are both empty. Shuffle and
            // repeat icons are set either way.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setViewVisibility(com.utility.R.id.text, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
            }
            if(service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }
            int repeatMode = service.getRepeatMode();
            // If the mode matches none of the three constants, the repeat icon is left as the
            // layout sets it.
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

            // This first push shows text and controls right away, without waiting for the cover.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources()
                        .getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }
            final Context context = service.getApplicationContext();
            // Glide's into must run on the main thread, so the request is posted there; the lambda
            // captures views, song and appWidgetIds from this call.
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
                                // A null bitmap comes only from onLoadFailed; the placeholder
                                // drawable is decoded in its place.
                                if (bitmap == null) {
                                    Bitmap placeHolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_widget);
                                    views.setImageViewBitmap(com.utility.R.id.image, placeHolder);
                                } else {
                                    // Passed through prepareCover, then rounded into an imageSize
                                    // square, with the radius given as the first and third of the
                                    // four corner arguments and 0 as the others.
                                    bitmap = createRoundedBitmap(prepareCover(context.getResources(), bitmap),
                                            imageSize, imageSize,
                                            cornerRadius, 0, cornerRadius, 0);
                                    views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                }
                                // Pushes the same views object as the first push, now with the
                                // image set.
                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            });
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getWidgetType() {
        // Constant type code for this class; the 4x2 returns 2 and the 4x5 returns 5.
        return 1;
    }
}
