/*
 * Tests the settings page by hosting SettingsFragment in a bare BaseActivity, clicking its rows
 * and checking the results in AppPreferences, the GreenDAO helper, started intents, alarms,
 * notifications and EventBus posts. A Catcher registered before each test records posted event
 * types in one list, so tests assert with contains. Some tests change process-wide state: proxy
 * system properties, a serve-directory property and the default Locale. tearDown restores them and
 * unregisters the catcher. Background work is awaited with waitFor, which sleeps real time between
 * idles of the main looper.
 */
package com.free.music.mp3.player.ui.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.events.SettingEvent;
import com.free.music.mp3.player.events.SettingType;
import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.exclude.ExcludeSongActivity;
import com.free.music.mp3.player.ui.player.SleepTimerDialog;
import com.free.music.mp3.player.ui.theme.ChangeThemeActivity;
import com.free.music.mp3.player.ui.theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** A BaseActivity holding the settings page, as the main screen's pager does. */
    public static class Host extends BaseActivity {
        SettingsFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment goes into a FrameLayout with a generated id, and commitNow adds it
            // synchronously, so fragment.getView() is ready as soon as setup() returns.
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = SettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    /** Records what the settings post. */
    public static class Catcher {
        /**
         * Holds mixed values: EventType and SettingType constants, plus the first argument of each
         * SettingEvent.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(MediaEvent event) {
            events.add(event.getType());
        }

        @Subscribe
        public void on(EventType event) {
            events.add(event);
        }

        @Subscribe
        public void on(SettingEvent event) {
            // args[0] is recorded right after the type; the theme test matches it against the
            // background resource.
            events.add(event.getType());
            events.add(event.getArgs()[0]);
        }
    }

    private final Catcher catcher = new Catcher();
    private Context context;
    private ActivityController<Host> controller;
    private Host host;
    /**
     * Read when the test instance is made, before a test can change the default, so tearDown can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(catcher);
        // setup() runs create, start and resume, and Host's onCreate commits the fragment on the
        // way.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(catcher);
        System.clearProperty("sendanywhere.serve.dir");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Rows are looked up in the fragment's own view, and idling afterwards lets click handlers
        // finish posted work.
        host.fragment.getView().findViewById(id).performClick();
        idle();
    }

    /** Waits for background work (Rx io, the receive thread) to come back to the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep, about ten seconds, each followed by an idle. The
        // final assert makes a timeout fail the test instead of passing silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MaterialDialog latestMaterialDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        return (MaterialDialog) dialog;
    }

    private static void clickListItem(MaterialDialog dialog, int position) {
        RecyclerView list = dialog.getRecyclerView();
        // The dialog list is laid out 1000 x 3000 px so the holder at position exists. A position
        // below that height would give a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void rowsChangeTheirPreferences() {
        GreenDAOHelper dao = DatabaseManager.getInstance().getDaoHelper();
        // One click each turns these three preferences on from their starting state, and the
        // album-view change posts GRID_VIEWS.
        click(R.id.ll_settings_album_view_type);
        click(R.id.ll_settings_fade_volume);
        click(R.id.ll_settings_shake_change_song);
        assertTrue(AppPreferences.getGridAlbum(context));
        assertTrue(AppPreferences.getFadeVolume(context));
        assertTrue(AppPreferences.getShakeHand(context));
        assertTrue(catcher.events.contains(EventType.GRID_VIEWS));
        // Lock screen without the overlay permission: asked for, and off until it is granted.
        click(R.id.ll_settings_play_in_lockscreen);
        // The overlay permission is not granted here, so the row starts the system permission
        // screen for a result and leaves the switch off.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        assertFalse(host.fragment.swLockScreen.isChecked());

        // Remember position: switching it off clears the saved positions.
        Song song = new Song(null, 1, "Long", 0, 0, 20 * 60000L, "/x/long.mp3", 0, 0, "A", 0, "B", null, false);
        dao.saveSongs(java.util.Collections.singletonList(song));
        // The switch is turned on before saving a position and off afterwards; switching it off
        // sets getPlayedPosition back to 0.
        host.fragment.swRememberPlayedPosition.setChecked(true);
        dao.savePlayedPosition(song, 5000);
        host.fragment.swRememberPlayedPosition.setChecked(false);
        assertFalse(AppPreferences.getSavePlayedSong(context));
        assertEquals(0, dao.getPlayedPosition(song));

        // Hide short songs: 30 s picked, saved, shown in the label, and the lists drop a 10 s song.
        Song shortSong = new Song(null, 2, "Short", 0, 0, 10000L, "/x/short.mp3", 0, 0, "A", 0, "B", null, false);
        dao.saveSongs(java.util.Collections.singletonList(shortSong));
        click(R.id.ll_settings_hide_song);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_hide_song_seconds)).setValue(30);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The OK work is not done by a plain idle; advancing the clock 100 ms lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppPreferences.getHideSong(context));
        assertEquals(30000L, AppPreferences.getDurationHideSong(context));
        assertTrue(host.fragment.sw_hide_song.isChecked());
        assertTrue(host.fragment.tv_hide_short_time.getText().toString().contains("30"));
        assertTrue(catcher.events.contains(EventType.SONG_LIST_CHANGED));
        // Short lasts 10 s, under the 30 s limit, so it is dropped; Long lasts 20 minutes and
        // stays as the only song.
        assertEquals(1, dao.getSongList().size());
        assertEquals("Long", dao.getSongList().get(0).title);
    }

    @Test
    public void excludedSongsLeaveTheLibraryUntilUnticked() {
        GreenDAOHelper dao = DatabaseManager.getInstance().getDaoHelper();
        dao.saveSongs(java.util.Collections.singletonList(new Song(null, 1, "One", 0, 0, 60000L, "/x/one.mp3", 0, 0, "A", 0, "B", null, false)));
        click(R.id.ll_settings_exclude_songs);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The exclude screen is built from the intent the row started. Its list is laid out by
        // hand so row 0 exists.
        ActivityController<ExcludeSongActivity> exclude = Robolectric.buildActivity(ExcludeSongActivity.class, started).setup();
        RecyclerView list = exclude.get().findViewById(R.id.rv_exclude_songs);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A first tap excludes the song and the library query returns nothing. A second tap brings
        // it back.
        row.performClick();
        assertTrue(dao.getSongList().isEmpty());
        row.performClick();
        assertEquals(1, dao.getSongList().size());
        exclude.pause().stop().destroy();
        // SONG_LIST_CHANGED is checked only after the exclude activity has been paused, stopped
        // and destroyed.
        assertTrue(catcher.events.contains(EventType.SONG_LIST_CHANGED));
    }

    @Test
    public void hiddenTabsKeepOneAndPostTabChange() {
        click(R.id.ll_settings_hiden_tab);
        MaterialDialog dialog = latestMaterialDialog();
        for (int i = 0; i < 5; i++) {
            clickListItem(dialog, i);
        }
        // The last untick would leave only Settings: refused with its toast.
        assertEquals(context.getString(R.string.s_number_tab_need_greater_1), ShadowToast.getTextOfLatestToast());
        // Clicking positions 0 to 4 unticks 0 to 3. The click on 4 is refused, so indices 4 and 5
        // stay selected and are saved as [4, 5].
        assertEquals(2, dialog.getSelectedIndices().length);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("[4, 5]", java.util.Arrays.toString(AppPreferences.getTabsShowed(context)));
        assertTrue(catcher.events.contains(EventType.MAIN_TAB_CHANGE));
    }

    @Test
    public void sleepTimerSetsQuitAlarm() {
        click(R.id.ll_settings_sleep_time);
        // The timer dialog is added to the fragment's child fragment manager under the tag
        // "dialog".
        SleepTimerDialog dialog = (SleepTimerDialog) host.fragment.getChildFragmentManager().findFragmentByTag("dialog");
        SeekBar seekBar = dialog.getDialog().findViewById(R.id.sb_timer);
        seekBar.setProgress(2);
        // onStopTrackingTouch is called by hand, as a finished drag would call it; setting the
        // progress alone does not start the timer.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        assertTrue(AppPreferences.getTimerSong(context) > 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent quit = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MusicService.ACTION_QUIT, quit.getAction());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        // The alarm's trigger time is within 1000 ms of the saved timer value, so that preference
        // holds an absolute wall-clock time in ms. The alarm's PendingIntent targets the service
        // with ACTION_QUIT.
        assertEquals(AppPreferences.getTimerSong(context), alarm.getTriggerAtMs(), 1000);
    }

    @Test
    public void themeChangeSavesColoursAndBackground() {
        click(R.id.ll_settings_change_theme);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChangeThemeActivity.class.getName(), started.getComponent().getClassName());
        ChangeThemeActivity themes = Robolectric.buildActivity(ChangeThemeActivity.class, started).setup().get();
        RecyclerView list = themes.findViewById(R.id.rv_themes);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        // Tapping theme 2 applies its colours, saves its background, posts CHANGE_THEME and a
        // BACKGROUND_CHANGED SettingEvent with the resource as argument, and finishes the
        // activity.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(ThemeManager.THEMES[2], ThemeManager.getInstance().getThemeColors());
        assertEquals(ThemeManager.THEMES[2].backgroundRes, AppPreferences.getPlayerBackground(context));
        assertTrue(catcher.events.contains(EventType.CHANGE_THEME));
        assertTrue(catcher.events.contains(SettingType.BACKGROUND_CHANGED));
        assertTrue(catcher.events.contains(ThemeManager.THEMES[2].backgroundRes));
        assertTrue(themes.isFinishing());
    }

    @Test
    public void languageListShowsWithoutNetworkAndChoiceRestarts() throws Exception {
        // No network: the country lookup's connection is refused at once.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        click(R.id.ll_settings_language);
        // The list dialog appears only after the background country lookup fails, so waitFor polls
        // for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = latestMaterialDialog();
        int german = dialog.getItems().indexOf("Deutsch");
        // The fallback country US speaks English, which is already listed: no language twice.
        assertEquals(dialog.getItems().indexOf("Español"), dialog.getItems().lastIndexOf("Español"));
        // Deutsch lies past the first two entries of the list.
        assertTrue(german > 1);
        clickListItem(dialog, german);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The choice is saved as the language code "de" after the positive button.
        assertEquals("de", LocaleContextWrapper.getSavedLanguage(context));

        // The restart is delayed; 3100 ms of looper time lets it run. Host then finishes and
        // starts a new Host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(host.isFinishing());
        Intent restart = shadowOf(host).getNextStartedActivity();
        assertEquals(Host.class.getName(), restart.getComponent().getClassName());
        Host restarted = Robolectric.buildActivity(Host.class, restart).setup().get();
        TextView label = restarted.fragment.getView().findViewById(R.id.tv_settings_language);
        // The rebuilt screen reads the saved language, so its label is in German.
        assertTrue(label.getText().toString().startsWith("Sprache"));
    }

    @Test
    public void countryLookupCutOffMidBodyGivesNoCountry() throws Exception {
        // A one-connection proxy on a free loopback port. Its thread reads request lines up to the
        // blank line, then writes a chunked 200 reply with one two-byte chunk and no final
        // zero-size chunk, and closes the socket.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = proxy.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nde\r\n".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            // The fetch goes through that proxy, and a body cut off before its last chunk yields
            // null rather than the partial text.
            assertNull(new UrlFetcher().fetchUrl("http://gsp1.apple.com/pep/gcc"));
        }
    }

    @Test
    public void smartShareKeyArrivesInLibraryAndEmptyKeyIsRefused() throws Exception {
        HostStandIns.install();
        // The key 4711 names a directory of files, and the property points at its parent, so a
        // lookup by key finds both MP3s.
        File served = new File(context.getCacheDir(), "serve/4711");
        served.mkdirs();
        writeMp3(new File(served, "shared.mp3"));
        writeMp3(new File(served, "second.mp3"));
        System.setProperty("sendanywhere.serve.dir", served.getParent());

        click(R.id.ll_settings_smart_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // An empty key is refused with a toast, and the dialog stays open for a retry.
        assertEquals("Please try to enter the key!!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.tv_key_smart_share)).setText("4711");
        // The debounced OK click is enabled again on the next frame.
        idle();
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        // A valid key closes the dialog, and the transfer runs in the background.
        assertFalse(dialog.isShowing());

        File received = new File(Environment.getExternalStorageDirectory(), "SendAnywhere/shared.mp3");
        File second = new File(received.getParent(), "second.mp3");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String success = context.getString(R.string.smartshare_success);
        // Completion is seen through notification id 10, whose text begins with the success
        // string.
        waitFor(() -> {
            Notification n = shadowOf(notifications).getNotification(10);
            return n != null && shadowOf(n).getContentText().toString().startsWith(success);
        });
        assertTrue(received.isFile());
        // Each received file is looked up by its absolute path under external storage.
        assertNotNull(DatabaseManager.getInstance().getDaoHelper().getSongByPath(received.getAbsolutePath()));
        // every file of the key joins the library, not only the first
        assertNotNull(DatabaseManager.getInstance().getDaoHelper().getSongByPath(second.getAbsolutePath()));
    }

    /** About three seconds of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
    private static void writeMp3(File file) throws IOException {
        // Only the first four bytes of the array are set; the rest stays zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x44;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The same frame array is written 120 times back to back, giving a file of 120 × 417 =
            // 50040 bytes.
            for (int i = 0; i < 120; i++) {
                out.write(frame);
            }
        }
    }
}
