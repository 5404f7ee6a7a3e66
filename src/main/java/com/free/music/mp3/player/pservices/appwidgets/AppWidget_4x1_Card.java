/*
 * Renders the 4x1 card home-screen widget from the music service's state. updateWidget builds one
 * RemoteViews and wires its buttons. It then either shows a no-song message or fills in titles and
 * play controls and pushes them at once. Next it loads the song's thumbnail with Glide on the UI
 * thread and puts a rounded cover, or a default image, into the same RemoteViews before pushing
 * again. The last Glide target is kept so each update cancels the previous cover load.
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

public class AppWidget_4x1_Card extends BaseAppWidget {

    /**
     * Image size in pixels and corner radius, read from resources on the first update and cached
     * in statics; 0 means not yet read.
     */
    private static int imageSize;
    private static float cornerRadius;

    private static AppWidget_4x1_Card instance;

    /**
     * Synchronized so two concurrent first calls can't each create an instance.
     */
    public static synchronized AppWidget_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    /**
     * Last cover target, kept so the next update can clear it before starting a new load.
     */
    private Target<Bitmap> target;

    @Override
    public int getLayoutId(Context context) {
        // isNote8 is checked first, then isS8, then isLargeScreen; the first true one picks the
        // layout, and app_widget_card is the fallback.
        return isNote8(context)
                ? R.layout.app_widget_card_note8
                : isS8(context)
                ? R.layout.app_widget_card_s8
                : isLargeScreen(context)
                ? R.layout.app_widget_card_lager
                : R.layout.app_widget_card;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public void updateWidget(final MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_card");
        // With no service there is nothing to show, so the widget keeps its current views.
        if (service == null) {
            return;
        }

        this.widgetIds = appWidgetIds;

        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, appWidgetView);

        final boolean isPlaying = service.isPlaying();
        final Song song = AppPreferences.getCurrentSong(service);
        // A cursorId of -1 means no song is selected; the else branch then shows the message and
        // hides the controls.
        if (song.cursorId != -1) {

            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // The title block is hidden only when both title and artist are empty.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetView.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                appWidgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
                appWidgetView.setTextViewText(com.utility.R.id.title, song.title);
                appWidgetView.setTextViewText(com.utility.R.id.text, getSubtitle(song));
            }

            appWidgetView.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            appWidgetView.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            appWidgetView.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            // This first push shows the text and buttons without waiting for the cover, which
            // arrives in a second push.
            pushUpdate(service, appWidgetView, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }

            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            final Context appContext = service.getApplicationContext();
            // Glide's into and clear must be called on the main thread and throw otherwise, so
            // this work must stay on it.
            service.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the old target stops an older load from overwriting the current
                    // song's cover.
                    if (target != null) {
                        Glide.clear(target);
                    }

                    // RequestParams.build yields a Request, and Request.build yields the
                    // configured Glide builder, here loading from the song file.
                    target = SongImageLoader.RequestParams.of(Glide.with(appContext), song).setThumbnail(true).build().build().dontAnimate()
                            .into(new SimpleTarget<Bitmap>(imageSize, imageSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    showCover(null);
                                }

                                @Override
                                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showCover(resource);
                                }

                                private void showCover(Bitmap cover){
                                    if(cover==null){
                                        Bitmap bm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_cover_widget);
                                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, bm);
                                    }else{
                                        // The decoded cover is prepared and clipped to an
                                        // imageSize square, with cornerRadius given for two of the
                                        // four corner arguments.
                                        Bitmap bm = createRoundedBitmap(prepareCover(appContext.getResources(), cover),
                                                imageSize, imageSize,
                                                cornerRadius, 0, cornerRadius, 0);
                                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, bm);
                                    }

                                    // Sends the whole RemoteViews again, now with the image, to
                                    // the same ids.
                                    pushUpdate(service, appWidgetView, appWidgetIds);
                                }
                            });
                }
            });

        } else {
            appWidgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            appWidgetView.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, appWidgetView, appWidgetIds);
        }
    }
}
