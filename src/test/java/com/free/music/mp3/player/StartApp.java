/*
 * Runs the real app inside Robolectric as a start-up run that prints instead of asserting. start
 * prepares storage, permissions and the MusicService binding before the launcher activity is
 * built, because the launch depends on all three. It then steps the main looper until the splash
 * is hidden. The helpers read the result: findPage and findList locate each tab's list, texts and
 * collect flatten a view tree into its visible strings, and copy and count handle the music
 * folder. Failures show up only as exceptions or as empty output.
 */
package com.free.music.mp3.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.music.mp3.player.host.HostStandIns;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.ui.main.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): `mvn -q test -Dtest=StartApp -Dmusic.dir=DIR`. Installs the host
 * stand-ins, copies DIR to external storage, grants the storage permission, starts the launcher
 * activity through the manifest's intent, waits out the splash and the library load, prints what
 * each tab of the main screen lists and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.install();
        String dir = System.getProperty("music.dir");
        // Without music.dir the run still launches over whatever external storage already holds,
        // and the copy keeps DIR's own folder name, so /x/Songs lands at <external>/Songs.
        if (dir != null && !dir.isEmpty()) {
            copy(new File(dir), new File(Environment.getExternalStorageDirectory(), new File(dir).getName()));
        }
        // Both storage permissions are granted before launch, so the app finds them held from its
        // first check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric runs no real service binding: hand MusicService's binder to bindService.
        MusicService service = Robolectric.setupService(MusicService.class);
        // The binder is registered for MusicService's ComponentName, so any bindService the app
        // makes for that component receives this already created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));

        // The launcher is read from the manifest instead of being named in code, and the same
        // intent is handed to the activity so it gets what a home-screen launch delivers.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible in turn, so the layout exists
        // before any view is looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Splash (no ad fills) and the first library scan.
        View splash = activity.findViewById(R.id.rl_splash);
        // Each pass advances the looper clock by 50 ms and sleeps 10 ms of real time for
        // background work. The loop makes at least 100 passes (5 s of looper time), then stops
        // once the splash is hidden, and gives up after 600 passes (30 s).
        for (int i = 0; i < 600 && (splash.getVisibility() == View.VISIBLE || i < 100); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }

        ViewPager pager = activity.findViewById(R.id.pager_main);
        System.out.println("Launched " + launcher.getName() + " with " + count(Environment.getExternalStorageDirectory()) + " audio files");
        // Pages are visited by adapter position, so tabs print in the order the pager shows them.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("[" + pager.getAdapter().getPageTitle(page) + "]");
            // A pager with no children has attached no pages yet, so the lookup is skipped and
            // only the title prints.
            View pageView = pager.getChildCount() > 0 ? findPage(pager, page) : null;
            RecyclerView list = pageView == null ? null : findList(pageView);
            if (list != null) {
                // Only the rows the RecyclerView has attached are printed, which are the ones laid
                // out on screen, while the count line gives the adapter's full size: 8 rows
                // printed beside (120 rows) means the rest were off screen.
                for (int row = 0; row < list.getChildCount(); row++) {
                    System.out.println("  " + texts(list.getChildAt(row)));
                }
                System.out.println("  (" + list.getAdapter().getItemCount() + " rows)");
            } else if (pageView != null) {
                System.out.println("  " + texts(pageView));
            }
        }
        System.out.println("[Mini player] " + texts(activity.findViewById(R.id.fr_player_controls)));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, set by the class's screen qualifiers,
        // and the NATIVE graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG goes to the build.dir property when it is set, and otherwise to target under the
        // working directory; mkdirs creates that folder if it is missing.
        File shot = new File(System.getProperty("build.dir", "target"), "main-screen.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static View findPage(ViewPager pager, int page) {
        // Returns the view of the fragment that MainPagerAdapter.getItem gives for the page, which
        // is null while that fragment has no view, and the cast ties this helper to
        // MainPagerAdapter.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /**
     * Depth-first search where the first match wins: a page whose root is itself a RecyclerView is
     * returned directly, children are searched in order, and null means there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Strings are joined in tree order, so a row with a title and an artist prints as "Song |
     * Artist", and a view with no visible text prints an empty string.
     */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden or gone stops the walk for its whole subtree, so text inside a
        // collapsed container never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so blank placeholders add no empty entries between
        // separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Recreates folders and overwrites existing files at the target. A folder that listFiles
     * cannot read returns null and is created empty.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(to, child.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Counts files on disk by extension, ignoring case, anywhere below dir: Song.MP3 and b.flac
     * count, while cover.jpg does not. The number says nothing about what the app has indexed.
     */
    private static int count(File dir) {
        int n = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                n += child.isDirectory() ? count(child) : (child.getName().toLowerCase().matches(".*\\.(mp3|m4a|ogg|wav|flac)") ? 1 : 0);
            }
        }
        return n;
    }
}
