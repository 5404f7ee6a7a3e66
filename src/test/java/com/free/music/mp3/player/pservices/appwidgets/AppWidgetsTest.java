/*
 * Drives every home-screen widget provider against a live MusicService bound through MusicPlayer2,
 * with two tagged MP3 files saved in the library. setUp writes the files, embeds an all-red cover
 * in the first one, creates the service and routes bindService to that same instance; tearDown
 * unbinds, destroys the service and releases the database. The tests place widgets with
 * ShadowAppWidgetManager, advance the main looper so posted updates land, and read the inflated
 * views. Button taps are replayed by catching the service intent that the click starts and passing
 * it to onStartCommand by hand. A last test runs BlurTransformation directly on a bitmap.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.host.PartialUpdateAppWidgetManager;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.imaging.BlurTransformation;
import com.free.music.mp3.player.songmenu.Mp3Files;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.PictureTypes;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives bitmaps real pixels, which the cover and blur tests read back with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartialUpdateAppWidgetManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parallel to LAYOUTS: provider i is created with layout i, and tests pick widgets by these
     * indexes, e.g. ids[3] is AppWidget_4x5.
     */
    private static final Class<?>[] PROVIDERS = {AppWidget_4x1_Card.class, AppWidget_4x1_Classic.class, AppWidget_4x2.class,
            AppWidget_4x5.class, AppWidget_5x1.class, AppWidget_5x2.class, AppWidget_5x5.class};
    private static final int[] LAYOUTS = {R.layout.app_widget_card, R.layout.app_widget_classic, R.layout.app_widget_small,
            R.layout.app_widget_big, R.layout.app_widget_classic_5x1, R.layout.app_widget_5x2, R.layout.app_widget_5x5};

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private MusicPlayer2.ServiceToken token;
    private ShadowAppWidgetManager widgets;
    /**
     * Filled once per test in setUp; index 0 is "One", which carries the red cover, and index 1 is
     * "Two".
     */
    private final List<Song> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        DatabaseManager.getInstance().init(app);
        String[] titles = {"One", "Two"};
        for (int i = 0; i < titles.length; i++) {
            // Each file is 10 s long and is tagged with its title, "Artist" and "Album", so the
            // scanned tags match the Song rows saved below.
            File file = Mp3Files.write(new File(folder.getRoot(), titles[i] + ".mp3"), titles[i], "Artist", "Album", 10);
            songs.add(new Song(i + 1, titles[i], i + 1, 2020, 10000, file.getPath(), 1, i + 1, "Album", 1, "Artist"));
        }
        // Only song "One" gets a cover, and that song is the first in every queue the tests open.
        embedRedCover(new File(songs.get(0).data));
        DatabaseManager.getInstance().getDaoHelper().saveSongs(songs);
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // Makes any bindService to MusicService connect to this same instance, so MusicPlayer2 and
        // the tests see the same state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        // The token is kept only so that tearDown can unbind it.
        token = MusicPlayer2.bindToService(app, null);
        // Runs the posted connection callback, so MusicPlayer2 is bound before any test begins.
        idle(Duration.ZERO);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        // Unbinds before destroying the service, then releases the database that setUp
        // initialised.
        MusicPlayer2.unbindFromService(token);
        controller.destroy();
        DatabaseManager.getInstance().release();
    }

    /**
     * Writes a 64x64 PNG filled with pure red into the file's tag, so the widget test can
     * recognise the loaded cover by the colour of its centre pixel.
     */
    private static void embedRedCover(File file) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0xFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        AudioFile audioFile = AudioFileIO.read(file);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        artwork.setPictureType(PictureTypes.DEFAULT_ID);
        audioFile.getTag().setField(artwork);
        // commit rewrites the MP3 on disk; the DAO save in setUp runs after this.
        audioFile.commit();
    }

    /**
     * Runs main-looper work that is due within the given span of the paused clock; Duration.ZERO
     * runs only what is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int icon(View widget, int id) {
        // Reads ImageView's private mResource, the id last passed to setImageResource, because the
        // widget views do not expose which drawable they show.
        return ReflectionHelpers.getField(widget.findViewById(id), "mResource");
    }

    /** Clicks a widget button as the home screen would, and hands the service what it started. */
    private void click(int widgetId, int buttonId) {
        // Clearing first makes getNextStartedService return the intent from this click and not one
        // queued earlier.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        // The click only records the startService call, so the intent is handed to onStartCommand
        // below and the looper is run to let the widget update.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        idle(Duration.ZERO);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void widgetsShowNoSongThenThePlayingSongAndTheirButtonsDrivePlayback() {
        int[] ids = new int[PROVIDERS.length];
        for (int i = 0; i < ids.length; i++) {
            // The raw cast lets a Class<?> element reach createWidget's typed parameter, which is
            // why the method suppresses unchecked warnings.
            ids[i] = widgets.createWidget((Class) PROVIDERS[i], LAYOUTS[i]);
        }
        // With no queue open, every layout must show its no-song message.
        idle(Duration.ZERO);
        for (int id : ids) {
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.msg_no_selected_song).getVisibility());
        }

        MusicPlayer2.openQueue(songs, 0, true);
        // Advancing the clock by 3000 ms lets playback and the periodic widget updates run, so the
        // progress bar has moved by the time it is checked.
        idle(Duration.ofMillis(3000));
        for (int i = 0; i < ids.length; i++) {
            View view = widgets.getViewFor(ids[i]);
            String name = PROVIDERS[i].getSimpleName();
            assertEquals(name, View.GONE, view.findViewById(R.id.msg_no_selected_song).getVisibility());
            assertEquals(name, "One", text(view, com.utility.R.id.title));
            assertEquals(name, R.drawable.ic_pause_widget, icon(view, R.id.button_toggle_play_pause));
            // Only some layouts have shuffle and repeat buttons; the rest skip these checks.
            if (view.findViewById(R.id.ib_shuffle) != null) {
                assertEquals(name, R.drawable.ic_shuffle_widget, icon(view, R.id.ib_shuffle));
                assertEquals(name, R.drawable.ic_repeat_widget, icon(view, R.id.ib_repeat));
            }
            ProgressBar progress = view.findViewById(R.id.pb_playing_song);
            if (progress != null) {
                assertTrue(name, progress.getProgress() >= 20);
            }
        }
        // The 4x5 layout shows the queue position: the first of two songs reads "1/2".
        assertEquals("1/2", text(widgets.getViewFor(ids[3]), R.id.position));

        // Pausing through the first widget must stop playback and switch its toggle to the active
        // play icon.
        click(ids[0], R.id.button_toggle_play_pause);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_widget_active, icon(widgets.getViewFor(ids[0]), R.id.button_toggle_play_pause));
        // Shuffle and repeat are tapped on the 4x1 Classic widget, but repeat is checked on the
        // 5x5 one, which shows that a change made on one widget reaches the others.
        click(ids[1], R.id.ib_shuffle);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, service.getShuffleMode());
        assertEquals(R.drawable.ic_shuffle_widget_active, icon(widgets.getViewFor(ids[1]), R.id.ib_shuffle));
        click(ids[1], R.id.ib_repeat);
        assertEquals(R.drawable.ic_repeatall_widget_active, icon(widgets.getViewFor(ids[6]), R.id.ib_repeat));
        // Skipping from the 4x2 widget moves to "Two", the second song in the queue.
        click(ids[2], R.id.button_next);
        assertEquals("Two", text(widgets.getViewFor(ids[2]), com.utility.R.id.title));
    }

    @Test
    public void embeddedCoverReachesTheWidget() throws Exception {
        int id = widgets.createWidget(AppWidget_4x1_Card.class, R.layout.app_widget_card);
        MusicPlayer2.openQueue(songs, 0, true);
        ImageView cover = widgets.getViewFor(id).findViewById(com.utility.R.id.image);
        // The layout starts with the bundled cover; the loaded one replaces it.
        int center = 0;
        // The cover loads off the main thread, so this polls in real time, up to 100 times at 50
        // ms, until the centre pixel turns red.
        for (int i = 0; i < 100 && center != Color.RED; i++) {
            Thread.sleep(50);
            idle(Duration.ZERO);
            Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            center = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        assertEquals(Color.RED, center);
        assertEquals("One", text(widgets.getViewFor(id), com.utility.R.id.title));
    }

    @Test
    public void dialogConfirmsAndRefreshesItsWidget() {
        int id = widgets.createWidget(AppWidget_4x2.class, R.layout.app_widget_small);
        MusicPlayer2.openQueue(songs, 0, true);
        idle(Duration.ZERO);
        TextView title = widgets.getViewFor(id).findViewById(com.utility.R.id.title);
        // Blanking the title means the final check passes only if confirming the dialog really
        // redraws this widget.
        title.setText("");

        Intent intent = new Intent(app, Act_4x2_DialogBlurActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity dialog = Robolectric.buildActivity(Act_4x2_DialogBlurActivity.class, intent).setup().get();
        dialog.findViewById(R.id.btn_widget_dialog_confirm).performClick();
        // RESULT_OK with the widget id in the result is the answer AppWidgetManager expects from a
        // widget configuration activity.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(id, shadowOf(dialog).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(dialog.isFinishing());
        // Lets the redraw posted by the dialog run before the title is read.
        idle(Duration.ofMillis(100));
        assertEquals("One", title.getText().toString());
    }

    @Test
    public void blurTransformationBlursToTheRequestedSize() {
        // Robolectric's RenderScript blurs nothing: take the path of devices without it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The left half stays transparent black and the right half is white, so blurring must
        // blend colour across the border at x = 49/50.
        for (int x = 50; x < 100; x++) for (int y = 0; y < 100; y++) source.setPixel(x, y, Color.WHITE);
        BlurTransformation blur = new BlurTransformation.BlurTransformationBuilder(app).build();
        // BitmapPoolAdapter is a pool that keeps nothing, so the transform has to create its own
        // output bitmap.
        Bitmap result = blur.transform(BitmapResource.obtain(source, new BitmapPoolAdapter()), 100, 100).get();
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // Pixel 49 was black; a red value strictly between 0 and 255 shows that white bled into it
        // without fully replacing it.
        int edge = Color.red(result.getPixel(49, 50));
        assertTrue(edge > 0 && edge < 255);
        assertNotEquals(Color.WHITE, result.getPixel(50, 50));
        // Puts SDK_INT back at a later level, since the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }
}
