/*
 * Renders the single-row playback widget from MusicService state and pushes it to the given widget
 * ids. updateWidget reads the current song from AppPreferences and sets either the no-song
 * message, or the title row with the shuffle, repeat and transport icons, then pushes that at
 * once. It then starts a Glide cover load through the service's runOnUiThread. The load's target
 * adds the cover or a placeholder to the same RemoteViews and pushes again. coverTarget lives on
 * the singleton so each update can clear the previous load, and the static image size and corner
 * radius are read from resources once.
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
 * Classic 5x1 widget implementation
 */
public class AppWidget_5x1 extends BaseAppWidget {

    /**
     * Created lazily by getInstance, which is synchronized so two first calls at once cannot build
     * two instances.
     */
    private static AppWidget_5x1 instance;

    /**
     * Target of the most recent cover load; it is cleared before the next load starts so an older
     * request cannot deliver a cover after a newer one.
     */
    private Target<Bitmap> coverTarget;
    /**
     * Pixel size cached from resources, with 0 meaning not read yet; being static, it is shared by
     * every instance of this class.
     */
    private static int imageSize;
    private static float cornerRadius;


    public static synchronized AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        // Read by BaseAppWidget; every widget size returns the same three-element shape.
        return new int[]{350, 80, 4};
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        // Side effect on every call: when neither a custom nor a saved layout exists, resetLayout
        // runs first; the returned id is the classic layout either way.
        if (!hasCustomLayout(context) && !hasSavedLayout(context)) {
            resetLayout(context);
        }
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x1_classic");

        // A null service leaves the widgets untouched and does not record the ids.
        if (service == null) return;

        // Stores the ids in the base class field before any view work.
        widgetIds = appWidgetIds;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        // Button intents are attached first so every push of these views carries them.
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = AppPreferences.getCurrentSong(service);

        // A cursorId of -1 marks no current song; that branch shows the message, hides the
        // controls, pushes once and starts no cover load.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The titles row is hidden when both title and artist are empty. The shuffle and
            // repeat icons are set either way.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(com.utility.R.id.title, song.title);
                views.setTextViewText(com.utility.R.id.text, getSubtitle(song));
            }
              /*shuffe*/
            if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
            } else {
                views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
            }

              /*repeat*/
            int repeatMode = service.getRepeatMode();

            // A repeat mode other than these three sets no icon, so the layout's own image stays.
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

            // The first push shows text and buttons without waiting for the cover; the cover
            // callback later pushes this same views object with the image added.
            pushUpdate(service, views, appWidgetIds);
            // Zero check caches the dimension on the first update with a song; later updates reuse
            // the stored value.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }
            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            // Load the cover
            final Context context = service.getApplicationContext();
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (coverTarget != null) {
                        Glide.clear(coverTarget);
                    }
                    // Requests the song image with thumbnail on and animation off, sized to an
                    // imageSize square; the success and failure callbacks both end in showCover.
                    coverTarget = SongImageLoader.RequestParams
                            .of(Glide.with(context), song)
                            .setThumbnail(true)
                            .build()
                            .build()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // A failed load still ends in a push, showing the
                                    // ic_cover_widget placeholder.
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showCover(bitmap);
                                }

                                private void showCover(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        Bitmap placeHolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_widget);
                                        views.setImageViewBitmap(com.utility.R.id.image, placeHolder);
                                    } else {
                                        // The loaded bitmap goes through prepareCover, then
                                        // createRoundedBitmap with cornerRadius in the first and
                                        // third corner arguments and 0 in the other two.
                                        bitmap = prepareCover(service.getResources(), bitmap);
                                        bitmap = createRoundedBitmap(bitmap, imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                                        views.setImageViewBitmap(com.utility.R.id.image, bitmap);
                                    }
                                    // Pushes the accumulated views, so the text and icons set
                                    // earlier are sent again together with the image.
                                    pushUpdate(service, views, appWidgetIds);
                                }
                            });
                }
            });
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }
}
