/*
 * Sets up app-wide state once per process start. It stores the application context in a static
 * field, opens the database through DatabaseManager, starts ObserverService and turns the lock
 * screen back on when its setting is set. It then registers itself for activity callbacks and
 * counts activities that have started but not yet stopped, so isInForeground turns false only when
 * the last one stops.
 */
package com.free.music.mp3.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.observer.ObserverService;
import com.free.music.mp3.player.ui.lockscreen.LockScreenController;

/**
 * The application: keeps the application context, opens the library database and tracks
 * whether one of the app's activities is in the foreground.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set early in onCreate and static, so code that has no Context of its own can reach the
     * application context.
     */
    public static Context appContext;
    public static boolean isInForeground;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. For example, two activities are
     * started and one stops: the count is 1, so the app still counts as in the foreground.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        DatabaseManager.getInstance().init(this);
        ObserverService.startObserverService(this);
        // SCREEN_OFF reaches only receivers registered in code: the lock screen listens again at each start.
        if (AppPreferences.getPlayLockscreen(this)) LockScreenController.enableLockscreen(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        isInForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        isInForeground = startedActivities > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
