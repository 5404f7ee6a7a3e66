/*
 * Shows a full-screen lock screen as a system overlay window for as long as the service runs.
 * onCreate inflates and wires the layout, then `checkPermissions` attaches a zero-size dummy
 * window and the full-screen layout through the WindowManager; if overlay permission is missing or
 * adding a window throws, the service stops itself. On success, a LockScreenView is added to the
 * music container 250 ms later with this service as its UnlockListener, so the swipe and the
 * view's open-app button both end in `stopSelf`. A time-tick receiver keeps the clock current, and
 * onDestroy releases the view, the receiver and both windows. On Android O and later,
 * onStartCommand also puts the service in the foreground with a notification.
 */
package com.free.music.mp3.player.ui.lockscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class LockScreenService extends Service implements UnlockListener {

    private Context context;
    private WindowManager windowManager;
    /**
     * Root of the inflated lock screen; it becomes its own overlay window in `displayOverdraw` and
     * is removed in onDestroy.
     */
    private View lockScreenLayout;
    /**
     * Zero-size window that is attached before the full-screen layout and removed before it.
     */
    private View dummyView;

    private ImageView blurBackground;
    private SwipeLayout swipeLayout;
    private RelativeLayout mainLayout;
    private FrameLayout musicLockContainer;
    private FrameLayout adsContainer;
    private RainbowTextView slideToUnlockText;

    private TextView timeText;
    private TextView timeUnitText;
    private TextView dateText;

    private LockScreenView lockView;
    private Handler lockViewHandler = new Handler();
    private TimeTickReceiver timeTickReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleContextWrapper.wrapContext(this);
        context = this;
        dummyView = new View(this);
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        // Inflated with no parent because it becomes a window root; its window parameters are
        // built in `displayOverdraw`.
        lockScreenLayout = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);

        bindViews();

        // `checkPermissions` does more than check: a true result means both overlay windows are
        // already attached.
        if (checkPermissions()) {
            // API 11–13 only get low-profile mode; API 14 and later get the full-screen,
            // hidden-navigation, sticky-immersive flag set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lockScreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                lockScreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            }

            // The Handler was created on the service's main thread, so `addLockView` runs there;
            // onDestroy removes this post if the service stops first.
            lockViewHandler.postDelayed(this::addLockView, 250);

            // Time tick
            timeTickReceiver = new TimeTickReceiver();
            // Registered only on the success path, so `timeTickReceiver` stays null after a failed
            // start, and onDestroy checks for that.
            context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } else {
            DebugLog.loge("\n----\nSTOP WHEN FALSE CHECK PERMISSION\n-----");
            stopSelf();
        }
    }

    private void addLockView() {
        lockView = new LockScreenView(context, this);
        musicLockContainer.addView(lockView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapContext(newBase));
    }

    /**
     * On M and later, overlay permission must be granted before any window is tried; below M, the
     * windows are added directly and failures are caught in `displayOverdraw`.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimePermissions.checkOverlayPermission(context)) {
                return displayOverdraw();
            } else {
                return false;
            }
        } else {
            return displayOverdraw();
        }
    }

    /**
     * Called once from onCreate before the windows are attached, so the first clock text is in
     * place before the layout shows.
     */
    private void bindViews() {

        musicLockContainer = lockScreenLayout.findViewById(R.id.fr_music_lock_screen);
        adsContainer = lockScreenLayout.findViewById(R.id.fr_ads_lock_screen);
        mainLayout = lockScreenLayout.findViewById(R.id.rl_main_lock_screen);

        swipeLayout = lockScreenLayout.findViewById(R.id.view_swipe_lock_screen);
        blurBackground = lockScreenLayout.findViewById(R.id.iv_background_blur_lock_screen);
        slideToUnlockText = lockScreenLayout.findViewById(R.id.tv_slide_right_to_unlock);

        timeText = lockScreenLayout.findViewById(R.id.tv_time);
        timeUnitText = lockScreenLayout.findViewById(R.id.tv_time_unit);
        dateText = lockScreenLayout.findViewById(R.id.tv_date);

        setupSwipe();
        updateTime();

        musicLockContainer.setOnClickListener(LockScreenService::onLockClick);
    }

    private void setupSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Only the left drag edge is registered, so the surface can only be pulled sideways from
        // the left to reveal the bottom view.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.iv_bottom_swipe_layout));

        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);

        // `colors` is set by its field initializer before onCreate runs, so it is already filled
        // here.
        slideToUnlockText.setColors(colors);

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Fires once the surface is fully dragged out; stopping the service tears down the
                // overlay through onDestroy.
                onUnlock();
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float x, float y) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when a partial swipe snaps back.
                mainLayout.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int dx, int dy) {
                if (dx > 0) {
                    // Fades the main layout linearly over the first 500 px of drag: dx = 250 gives
                    // alpha 0.5, and dx = 500 gives 0.
                    mainLayout.setAlpha((500 - dx) / 500f);
                }
            }
        });


    }

    /**
     * Three colors handed to the rainbow "slide to unlock" text.
     */
    private int[] colors = {
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#a4e8e8e0"),
            Color.parseColor("#7d7d7d")
    };

    /**
     * Adds the dummy window first, then the full-screen layout. It returns true only when both
     * `addView` calls succeed; any exception is logged, stops the service and returns false.
     */
    public boolean displayOverdraw() {
        DebugLog.loge("displayOverdraw");
        try {

            final int LAYOUT_FLAG;
            // From O on, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use the
            // system overlay and system alert types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }

            // Zero size, not focusable and not touch-modal, so this window takes no input and
            // passes touches through.
            final WindowManager.LayoutParams paramDummy = new WindowManager.LayoutParams(0,
                    0,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(dummyView, paramDummy);

            final int LAYOUT_TYPE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // With flags 0 the lock window is focusable and touch-modal, so it receives key and
            // touch input while shown.
            final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LAYOUT_TYPE,
                    0,
                    PixelFormat.TRANSLUCENT);

            windowManager.addView(lockScreenLayout, parameters);

            return true;
        } catch (Exception ex) {
            DebugLog.loge(ex);
            stopSelf();
            return false;
        }
    }

    /**
     * Chooses 12- or 24-hour display from the system time format. If the formatted current time
     * contains an inner space, as in "3:05 PM", it shows "hh:mm" plus a separate AM/PM text;
     * otherwise, as in "15:05", it shows "HH:mm" and hides the unit. Runs from bindViews and on
     * every time tick.
     */
    public void updateTime() {
        if (dateText != null) {
            if (DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim().contains(" ")) {
                timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                timeUnitText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                timeUnitText.setVisibility(View.VISIBLE);
            } else {
                timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                timeUnitText.setVisibility(View.GONE);
            }
            // The pattern gives the full weekday name, the full month name and a two-digit day.
            dateText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound; null tells the system that binding is not supported.
        return null;
    }

    private static void onLockClick(View view) {

    }

    @Override
    public void onUnlock() {
        DebugLog.loge("onUnlock");

        // `stopSelf` leads to onDestroy, which removes the overlay windows.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("Lock screen service destroy");
        // lockView is null if the service stops before the 250 ms delayed add, which is then
        // dropped.
        lockViewHandler.removeCallbacksAndMessages(null);
        if (lockView != null) {
            lockView.release();
        }
        if (timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
        }
        try {
            // The dummy window goes first: when adding the layout failed, only the dummy is
            // attached, and removing the layout throws.
            if (dummyView != null && windowManager != null) {
                windowManager.removeView(dummyView);
            }
            if (lockScreenLayout != null && windowManager != null) {
                windowManager.removeView(lockScreenLayout);
            }
        } catch (Exception e) {
            // Views may never have been attached to the window manager
        }
        // Matches onStartCommand, which only enters the foreground on O and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Receivers registered this way run on the main thread, so the clock views can be updated
     * directly.
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    }

    /**
     * Uses the API 26 Notification.Builder constructor and NotificationChannel, so it must only be
     * reached under the O check in onStartCommand.
     */
    private void startForegroundNotification() {
        String CHANNEL_ID = "weather_lock_screen";

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
        builder.setOngoing(true)
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.setting_play_lockscree))
                .setSmallIcon(R.mipmap.app_icon)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(CHANNEL_ID);

        String name = "Lock Screen Service";
        String description = "Lock Screen Service";

        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(description);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert mNotificationManager != null;
        mNotificationManager.createNotificationChannel(mChannel);

        Notification notification = builder.build();
        // A fixed id means repeated start commands replace the same foreground notification.
        startForeground(1111, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.loge("LockScreenService onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and re-adds the overlay.
        return START_STICKY;
    }
}
