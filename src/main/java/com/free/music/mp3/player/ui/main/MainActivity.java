/*
 * Hosts the home screen: a tab pager of fragments, a bottom banner, a mini player bar and a splash
 * overlay that stays up while an interstitial ad loads. onCreate binds views, sets up the pager
 * and locale, requests the ad and starts the splash countdown, which either shows a loaded
 * interstitial or hides the splash and reloads data through MainPresenter. The same interstitial
 * is reused for returns from the player screen and for the back-press exit flow, coordinated by
 * the volatile flags waitingForAd, exitDialogPending and exitAdShown that the ad listener
 * callbacks read. Back presses go first to child fragments, then to a prompt dialog, then to the
 * exit ad or exit dialog, and a polling handler finishes the activity once the prompt requests
 * exit. EventBus events rebuild the pager, request storage permission or reapply the theme.
 */
package com.free.music.mp3.player.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.free.lib.FreeLib;
import com.free.lib.AppLocale;
import com.free.music.mp3.player.AppConfig;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.ui.base.BaseActivity2;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.free.music.mp3.player.ui.custom.smarttablayout.SmartTabLayout;
import com.free.music.mp3.player.ui.lockscreen.LockScreenController;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.ui.settings.SettingsFragment;
import com.free.music.mp3.player.utils.AdManager;
import com.free.music.mp3.player.utils.AppLinks;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.BannerAdLoader;
import com.free.music.mp3.player.utils.DebugFlags;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity2 implements MainView {

    /**
     * Base splash length in milliseconds; non-pro builds add 5000 ms to it in
     * startSplashCountdown, and onTick treats it as the point after which the splash view is
     * hidden.
     */
    private static int splashTimeout = 2000;

    @BindView(R.id.main_screen)
    View mainScreen;

    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;

    @BindView(R.id.pager_main)
    ViewPager pagerMain;

    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;

    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @BindView(R.id.rl_splash)
    RelativeLayout rlSplash;

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    @BindView(R.id.fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;

    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;

    private MainPagerAdapter pagerAdapter;

    private MainPresenter mainPresenter;

    private Context context;

    /**
     * Null when ads are disabled, the device is offline or loading failed; every reader checks
     * both null and isLoaded() before showing it, and a null value makes the splash end on its
     * next tick.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created on the first service connection and then kept; null until then, so every use is
     * null-checked.
     */
    private PlayerSongView playerSongView;

    /**
     * Counts returns from the player screen and is checked before it is incremented, so with
     * values 0, 5 and 10 the 1st, 6th and 11th returns may show an ad.
     */
    private int adCounter = 0;

    /**
     * Set in onStop and cleared in onResume; onSplashFinished will not show an interstitial while
     * it is true, so the splash never opens an ad for an activity that is not visible.
     */
    public boolean stopped = false;

    // Set once an ad was shown on return from the player
    private volatile boolean exitAdShown = false;
    // Set while the ad shown at the end of the splash is on screen
    private volatile boolean waitingForAd = false;
    // Track if exit dialog should be shown after ad closes
    private volatile boolean exitDialogPending = false;

    private CountDownTimer splashTimer;

    // Polls until the prompt dialog reports that the app should exit
    private Handler exitHandler;
    /**
     * Runs on exitHandler every 100 ms: once FreeLib reports an exit request it clears the
     * request, drops its own callbacks and references and finishes the activity, otherwise it
     * reposts itself. Only scheduleExit starts it.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (FreeLib.isExitRequested()) {
                FreeLib.clearExitRequest(false);
                exitHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        context = getContext();
        UtilsLib.preventCrashError(getApplicationContext());

        mainPresenter = new MainPresenter(this);
        mainPresenter.attachView(this);

        rlSplash.setVisibility(View.VISIBLE);

        setupViewPager();
        applySettings();

        if (RuntimePermissions.checkAccessStoragePermission(getContext())) {
            new Handler().postDelayed(() -> refreshMainData(), 250);
        }

        // Unregistered in onDestroy; onEvent receives the tab, permission and theme events.
        EventBus.getDefault().register(this);

        new Thread(() -> initAdsAsync()).run();
        // Each tick decides the splash end by whether interstitialAd is set and loaded, so the
        // countdown starts after the ad request.
        startSplashCountdown();
    }

    private void refreshMainData() {
        if (mainPresenter != null) {
            mainPresenter.loadMainData();
        }
    }

    private void initAdsAsync() {
        runOnUiThread(() -> loadAds());
    }

    private void loadAds() {
        loadInterstitialAd();
    }

    /**
     * Post-splash work shared by the no-ad path and the ad-opened path: schedules the launch count
     * update and reloads main data after 250 ms. It leaves the splash views to its callers.
     */
    private void hideSplashAfterLoad() {
        scheduleLaunchCountUpdate();
        new Handler().postDelayed(() -> reloadMainData(), 250);
    }

    private void reloadMainData() {
        if (mainPresenter != null) {
            mainPresenter.loadMainData();
        }
    }

    /**
     * Pro builds skip the launch counter; others update it 500 ms later.
     */
    private void scheduleLaunchCountUpdate() {
        if (AppConfig.proVersion) return;
        new Handler().postDelayed(() -> updateAppLaunchCount(), 500);
    }

    /**
     * Does nothing once the disable flag is set; otherwise reads the stored launch count (0 when
     * absent), increments it, stores the new value and clears the first-open preference.
     */
    private void updateAppLaunchCount() {
        boolean result = SharedPreference.getBoolean(getContext(),
                "com.free.music.mp3.player.mp3.mp3playerproGET_PRO_APP_VERSION_DISABLE", false);
        if (!result) {
            int count = SharedPreference.getInt(getContext(),
                    "com.free.music.mp3.player.mp3.mp3playerproGET_PRO_APP_VERSION", 0);
            count++;
            if (count > 0 && (count == 3 || count % 5 == 0)) {
                if (!AppPreferences.getFirstAppOpened(context) && count == 3) {
                    SharedPreference.setInt(getContext(),
                            "com.free.music.mp3.player.mp3.mp3playerproGET_PRO_APP_VERSION", 5);
                }
            }
            if (AppPreferences.getFirstAppOpened(context)) {
                SharedPreference.setInt(getContext(),
                        "com.free.music.mp3.player.mp3.mp3playerproGET_PRO_APP_VERSION", 1);
            }
            AppPreferences.setFirstAppOpened(context, false);
            SharedPreference.setInt(getContext(),
                    "com.free.music.mp3.player.mp3.mp3playerproGET_PRO_APP_VERSION", count);
        }
    }

    /**
     * Also rerun on MAIN_TAB_CHANGE, building a fresh adapter and rebinding the tab strip to it.
     * The page limit of 6 keeps up to six pages on each side of the current one alive, so
     * switching tabs does not recreate their fragments.
     */
    public void setupViewPager() {
        fabCreatePlaylist.setClosedOnTouchOutside(true);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), context);
        pagerMain.setAdapter(pagerAdapter);
        pagerMain.setOffscreenPageLimit(6);

        pagerTab.setViewPager(pagerMain);

        applyTheme(mainScreen);

        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is inherited state; refreshCurrentFragment then notifies the newly
                // selected page.
                currentPage = position;
                refreshCurrentFragment();
            }
        });
    }

    private void applySettings() {
        // A failure is only logged, leaving the current locale in place.
        try {
            AppLocale.apply(LocaleContextWrapper.wrapContext(this));
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    protected void setupBannerAds() {
        showBannerAd(llBannerBottom);

        if (AdManager.bannerExitDialog == null) {
            AdManager.bannerExitDialog = new BannerAdLoader(this).load(null,
                    getString(R.string.banner_medium_id_exit_dialog),
                    getString(R.string.banner_medium_id_exit_dialog_retry_1));
        }

        if (AdManager.bannerEmptyPage == null) {
            AdManager.bannerEmptyPage = new BannerAdLoader(this).load(null,
                    getString(R.string.banner_medium_id_empty_page),
                    getString(R.string.banner_medium_id_empty_page_retry_1));
        }

        if (AdManager.bannerPlayerPage == null) {
            AdManager.bannerPlayerPage = new BannerAdLoader(this).load(null,
                    null, null,
                    new String[]{getString(R.string.banner_medium_id_player_page),
                            getString(R.string.banner_medium_id_player_page_retry_1)});
        }
    }

    private void loadInterstitialAd() {
        // No request is made when ads are disabled or there is no network, leaving interstitialAd
        // null so the splash ends on its first tick.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            interstitialAd = DebugFlags.loadInterstitial(getContext(),
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Dropping the failed ad makes onTick take its else branch and end the
                            // splash, and makes the back and player-return paths skip the ad.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Only the back-press path sets this flag, so closing a splash or
                            // player-return ad does not open the exit dialog.
                            if (exitDialogPending) {
                                exitDialogPending = false;
                                showExitDialog();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // If splash was waiting for ad to finish, continue
                            if (waitingForAd) {
                                // The splash follow-up runs when the ad opens rather than when it
                                // closes, so data reloads behind the ad.
                                waitingForAd = false;
                                mProgressLoading.setVisibility(View.GONE);
                                hideSplashAfterLoad();
                            }
                        }
                    });
        }
    }

    /**
     * Ticks every 100 ms; each tick ends the splash at once unless an interstitial exists and is
     * still loading. Example for a non-pro build: duration 7000 ms; a tick with 5000 ms left has
     * elapsed 2000 ms and hides the splash view; if the ad loads with 3000 ms left the next tick
     * cancels the timer and shows it; if it never loads, onFinish runs at 7000 ms.
     */
    private void startSplashCountdown() {
        rlSplash.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long durationMillis = splashTimeout + (AppConfig.proVersion ? 0 : 5000);
        splashTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The splash keeps waiting only while interstitialAd is non-null and not yet
                // loaded. The splash view is hidden after 2000 ms, but the timer keeps running.
                if (interstitialAd != null && !interstitialAd.isLoaded()) {
                    long elapsed = durationMillis - millisUntilFinished;
                    if (elapsed >= splashTimeout) rlSplash.setVisibility(View.GONE);
                } else {
                    // Cancelling first keeps onFinish from calling onSplashFinished a second time.
                    splashTimer.cancel();
                    onSplashFinished();
                }
            }

            @Override
            public void onFinish() {
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    private void onSplashFinished() {
        // A loaded ad defers the post-splash work to onAdOpened; otherwise it runs now. Both
        // splash views are hidden on either path.
        if (interstitialAd != null && interstitialAd.isLoaded() && !stopped) {
            // Show ad instead of hiding splash - user must see ad first
            waitingForAd = true;
            interstitialAd.show();
        } else {
            // No interstitial or failed - hide splash manually
            hideSplashAfterLoad();
            mProgressLoading.setVisibility(View.GONE);
        }
        rlSplash.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
    }

    private void refreshCurrentFragment() {
        // Only done when ads are enabled; the adapter's item is cast to BaseFragment, so every
        // page it returns must extend it.
        if (AppConfig.adsEnabled && pagerAdapter != null) {
            BaseFragment currentFragment = (BaseFragment) pagerAdapter.getItem(pagerMain.getCurrentItem());
            currentFragment.onBecomeVisible();
        }
    }

    private void showExitDialog() {
        // Removing any dialog already tagged dialogExitApp in the same transaction leaves a single
        // exit dialog after repeated calls; the back stack entry lets back dismiss it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        DialogExitFragment fragment = DialogExitFragment.newInstance();
        fragment.show(ft, "dialogExitApp");
    }

    /**
     * Called when user returns from PlayerActivity.
     * Shows an ad on every fifth return.
     */
    public void onReturnFromPlayer() {
        // adCounter is untouched when ads are disabled. A shown ad sets exitAdShown, which sends
        // the back-press flow straight to the exit dialog.
        if (AppConfig.adsEnabled) {
            if (adCounter % 5 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                exitAdShown = true;
            }
            adCounter++;
        }
    }

    /**
     * Show ad or exit dialog when pressing back on home screen.
     */
    public void showExitAdOrDialog() {
        // exitAdShown blocks a second interstitial on exit once one was shown on returning from
        // the player.
        if (interstitialAd != null && interstitialAd.isLoaded() && !exitAdShown) {
            // Show ad first, exit dialog when ad closes
            exitDialogPending = true;
            interstitialAd.show();
        } else {
            // No ad available (or already shown), show exit dialog directly
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards orientation changes to the mini player so it can resize its buttons; it is null
        // before the first service connection.
        if (playerSongView != null) {
            playerSongView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPermissionDenied() {
        AppUtils.showMessage(context, R.string.lbl_alert_storage_permission_denied);
        Snackbar snackbar = Snackbar.make(mainScreen,
                getString(R.string.lbl_permission_storage_denied),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.lbl_grant),
                        view -> onGrantStorageClick(view));
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.utility.R.id.snackbar_action);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void onGrantStorageClick(View view) {
        // The action only schedules a data reload 250 ms later; it does not request the permission
        // itself.
        new Handler().postDelayed(() -> reloadAfterGrant(), 250);
    }

    private void reloadAfterGrant() {
        if (mainPresenter != null) {
            mainPresenter.loadMainData();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        // The mini player is created and added only on the first connection. Later connections
        // reuse the same instance, shown again and listening again after a disconnect hid it.
        if (playerSongView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerSongView = new PlayerSongView(context);
            frPlayerControls.addView(playerSongView);
        } else {
            playerSongView.setVisibility(View.VISIBLE);
            playerSongView.updatePlayingSongInfo();
        }
        // Registered on every connection, matching the removal in onServiceDisconnected, so the
        // view gets playback callbacks only while connected.
        addPlaybackListener(playerSongView);
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        if (playerSongView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerSongView.setVisibility(View.GONE);
            removePlaybackListener(playerSongView);
        }
    }

    @Override
    protected void onResume() {
        // Clears stopped so the splash may show an ad again; the soft-input mode keeps the layout
        // from resizing for the keyboard, and a failure there is only printed.
        super.onResume();
        stopped = false;
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppUtils.onActivityStateChange(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.onActivityStateChange(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            onReturnFromPlayer();
        }
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
        }
        if (requestCode == 1002) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(getContext(), getString(R.string.msg_overlay_permission_denied));
                if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof SettingsFragment) {
                    ((SettingsFragment) pagerAdapter.getCurrentFragment()).onOverlayDenied();
                }
            } else {
                if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof SettingsFragment) {
                    ((SettingsFragment) pagerAdapter.getCurrentFragment()).onOverlayGranted();
                }
                AppPreferences.setPlayLockscreen(context, true);
                LockScreenController.enableLockscreen(getApplicationContext());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(!BaseFragment.hasBackHandlingChild(getSupportFragmentManager())){
            if(!FreeLib.showPromptDialog(this, 1,
                    AppLinks.links,
                    getString(com.utility.R.string.app_name))){
                if (!SharedPreference.getBoolean(getContext(), ".EXIT_APP_PREF", false)) {
                    showExitAdOrDialog();
                } else {
                    finish();
                }
            } else {
                scheduleExit();
            }
        }
    }

    private void scheduleExit(){
        // The handler is created on the first press and reused by later ones.
        if (exitHandler == null){
            exitHandler = new Handler();
        }
        // Drops a chain that an earlier back press started, so only one polls.
        exitHandler.removeCallbacks(exitRunnable);
        exitHandler.postDelayed(exitRunnable, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        if (event == EventType.MAIN_TAB_CHANGE) {
            setupViewPager();
        }
        if (event == EventType.REQUEST_PERMISSION) {
            FileOperations.requestStoragePermission(this);
        }
        if (event == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mainPresenter.detachView();
        if (splashTimer != null) splashTimer.cancel();
        if (exitHandler != null) exitHandler.removeCallbacks(exitRunnable);

        super.onDestroy();
    }

    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {
        // Consumes clicks on the loading overlay
    }

}
