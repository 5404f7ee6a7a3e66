/*
 * Base for the app's activities: it wraps the context with the locale wrapper, hides the keyboard
 * on touches outside a focused text field, owns a progress dialog and a loading dialog, and
 * forwards start, resume, pause, stop and destroy to registered lifecycle listeners. It completes
 * storage-access grants for file actions: a granted tree URI is persisted and the pending
 * ActionRequest is run again, while a refusal shows a failure message matched to the action. It
 * also applies theme gradients, shows the banner ad, rearranges the ad layout on rotation and
 * restarts the app. Subclasses hook into onResumed, which runs on each onResume and can run again
 * once a connectivity check returns.
 */
package com.free.music.mp3.player.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.songmenu.ActionRequest;
import com.free.music.mp3.player.songmenu.RingtoneSetter;
import com.free.music.mp3.player.ui.base.views.BaseFrameLayout;
import com.free.music.mp3.player.ui.base.lifecycle.LifecycleDispatcher;
import com.free.music.mp3.player.ui.base.lifecycle.LifecycleEvent;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.ui.theme.ThemeColors;
import com.free.music.mp3.player.ui.theme.ThemeManager;
import com.free.music.mp3.player.utils.AdManager;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.BannerAdLoader;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    protected int state = 0;

    /**
     * The three ad views are looked up as optional by the view binding, so each is null when the
     * layout lacks it; onConfigurationChanged checks only llAdsRoot before using all three.
     */
    @Nullable
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @Nullable
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    /**
     * Built lazily by showProgress and reused while it is visible.
     */
    private MaterialDialog progressDialog;
    /**
     * Built in onCreate; this class only dismisses it.
     */
    private MaterialDialog loadingDialog;
    protected ThemeColors theme;

    //region Variables
    private LifecycleDispatcher lifecycleDispatcher;

    /**
     * Kept until replaced; rerun after a tree URI is granted, or used to pick the failure message
     * when the request is refused.
     */
    private ActionRequest pendingAction;//action require permission
    private RingtoneSetter ringtoneSetter;//waits for the write-settings result (request 10)
    //endregion
    private int flags = 0;
    /**
     * True between onResume and onPause; read by refreshIfResumed after the connectivity check.
     */
    public boolean resumed=false;

    //region Methods
    public void finishDelayed() {
        // Posts finish() 250 ms later on the looper of the calling thread.
        new Handler().postDelayed(this::closeActivity, 250);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a touch-down counts. If the focused view is an EditText and the touch point, in raw
        // screen coordinates, lies outside its visible rectangle, the keyboard is hidden; the
        // event is still dispatched as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && (v instanceof EditText)) {
                Rect outRct = new Rect();
                v.getGlobalVisibleRect(outRct);
                if (!outRct.contains((int) event.getRawX(), (int) event.getRawY())) {
                    AppUtils.hideKeyboard(this, false);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        createLoadingDialog();
        // The connectivity result itself is ignored; its arrival only triggers a second onResumed
        // if the activity is still resumed.
        ReactiveNetwork.checkInternetConnectivity().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCreateComplete);

    }
    private void onCreateComplete(Boolean state) {
        // Posting defers the refresh to a later pass of the main loop.
        new Handler().post(this::refreshIfResumed);
    }

    private void refreshIfResumed() {
        if (resumed) {
            onResumed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Tree-URI results are handled only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // tree URI permission request
            if (requestCode == FileOperations.REQUEST_CODE_TREE_URI) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    DebugLog.loge("Handle treeUri : " + treeUri.toString());
                    // A valid URI gets read and write access, taken as persistable so the grant
                    // survives a restart, and is saved in shared preferences before the pending
                    // action runs again.
                    if (FileOperations.isValidTreeUri(treeUri.toString())) {
                        getContext().grantUriPermission(getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        SharedPreference.setString(getContext(), "com.free.music.mp3.player.mp3.mp3playerproTREE_URI", treeUri.toString());
                        if (pendingAction != null) {
                            pendingAction.execute(this);
                        }
                    }
                } else {
                    if (pendingAction != null) {
                        // For a refused grant, rename and delete pick their message from the type
                        // of the action's first argument; a tag edit has a fixed message; other
                        // action types show nothing.
                        switch (pendingAction.actionType) {
                            case RENAME:
                                if (pendingAction.args[0] instanceof Song) {
                                    AppUtils.showMessage(this, R.string.msg_rename_song_failed);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    AppUtils.showMessage(this, R.string.msg_rename_album_failure);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    AppUtils.showMessage(this, R.string.msg_rename_artist_failure);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    AppUtils.showMessage(this, R.string.msg_rename_playlist_failure);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    AppUtils.showMessage(this, R.string.msg_rename_folder_failure);
                                }
                                break;
                            case DELETE:
                                if (pendingAction.args[0] instanceof Song) {
                                    AppUtils.showMessage(this, R.string.msg_delete_song_failed);
                                } else if (pendingAction.args[0] instanceof Song) {
                                    AppUtils.showMessage(this, R.string.msg_delete_song_failed);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    AppUtils.showMessage(this, R.string.msg_delete_album_failed);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    AppUtils.showMessage(this, R.string.msg_delete_artist_failed);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    AppUtils.showMessage(this, R.string.msg_delete_playlist_failed);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    AppUtils.showMessage(this, R.string.msg_delete_folder_failed);
                                }
                                break;
                            case EDITAG:
                                AppUtils.showMessage(this, R.string.edit_tag_fail);
                                break;
                            default:
                        }
                    }


                }
            }
        }

        // Every result is forwarded to the ringtone setter, whatever the request code or SDK
        // level, before the superclass sees it.
        if (ringtoneSetter != null) {
            ringtoneSetter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only one action is held; a new call replaces the previous one.
     */
    public void setPendingAction(ActionRequest actionRequest) {
        this.pendingAction = actionRequest;
    }

    public void setRingtoneSetter(RingtoneSetter ringtoneSetter) {
        this.ringtoneSetter = ringtoneSetter;
    }

    private void createLoadingDialog() {
        loadingDialog = AppUtils.createProgressDialog(this);
    }

    /**
     * The dispatcher is created on the first registration, so lifecycle events are ignored until a
     * listener exists.
     */
    public void setLifecycleListener(BaseFrameLayout listener) {
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.addListener(listener);
    }

    public boolean isDialogShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    /**
     * A visible dialog only has its text replaced; otherwise a new indeterminate dialog in the
     * main color is built and shown. An exception while building it is logged and no new dialog
     * appears.
     */
    public void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setContent(message);
        } else {
            try {
                progressDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, R.color.main_color))
                        .show();
                progressDialog.getContentView().setMaxLines(2);//at most two lines
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    //endregion

    //region Overrides
    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before onResumed runs, so a connectivity result arriving afterwards sees
        // the activity as resumed.
        resumed = true;
        this.onResumed();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before listeners hear ON_PAUSE, so a late connectivity result no longer calls
        // onResumed.
        resumed = false;
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and dropped before listeners get ON_DESTROY and before the
        // superclass tears the activity down.
        dismissProgress();
        dismissLoading();
        loadingDialog = null;
        progressDialog = null;
        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleContextWrapper.wrapContext(this);

        // Landscape puts message and ad side by side with zero widths and weights 1 and 2, so the
        // message takes one third of the row and the ad area two thirds. Portrait stacks them at
        // full width with no weight.
        if(llAdsRoot!=null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }
    //endregion

    //region Private methods
    private void closeActivity() {
        finish();
    }

    /**
     * Skips the event when no listener has ever been registered.
     */
    private void dispatchLifecycle(LifecycleEvent event) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }
    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity goes through the context returned by
        // LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrapContext(newBase));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTransition() {
        // Below Lollipop the default transition is kept; otherwise the new screen slides in from
        // the right while the old one fades.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Empty hook called by BaseFragment when it attaches to this activity.
     */
    public void onFragmentAttached() {

    }

    /**
     * Skips the work when the cached theme equals the current one. A null view returns before the
     * theme is cached, so a later call with a real view still applies it. The gradient goes on the
     * view and the toolbar, the pager tab becomes transparent, and the status bar takes the
     * gradient's end color.
     */
    protected void applyTheme(View view) {
        ThemeColors currentTheme = ThemeManager.getInstance().getThemeColors();
        if (theme != null && theme.equals(currentTheme)) {
            return;
        }

        if (view == null) {
            return;
        }

        theme = currentTheme;
        view.setBackground(AppUtils.createGradient(this, theme.gradientStart, theme.gradientEnd));
        if (findViewById(R.id.toolbar) != null) {
            findViewById(R.id.toolbar).setBackground(AppUtils.createGradient(this, theme.gradientStart, theme.gradientEnd));
        }

        if (findViewById(R.id.pager_tab) != null) {
            // The pager tab is made fully transparent, so the gradient behind it shows
            // through.
            findViewById(R.id.pager_tab).setBackgroundColor(Color.TRANSPARENT);
        }

        Window window = getWindow();
        // Drawing the system bar backgrounds, with the translucent status flag cleared, is what
        // lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, theme.gradientEnd));
        }
    }


    /**
     * Empty hook for subclasses; called from onResume and possibly again after the connectivity
     * check.
     */
    protected void onResumed() {

    }

    /**
     * One banner loader is shared through AdManager across activities: created on first use, then
     * reused with the primary id and two retry ids.
     */
    protected void showBannerAd(ViewGroup root) {
        if (AdManager.bannerAdLoader == null) {
            AdManager.bannerAdLoader = new BannerAdLoader(this)
                    .load(root, getString(R.string.banner_id), getString(R.string.banner_id_retry_1), getString(R.string.banner_id_retry_2));
        } else {
            AdManager.bannerAdLoader.load(root, getString(R.string.banner_id), getString(R.string.banner_id_retry_1), getString(R.string.banner_id_retry_2));
        }
    }

    /**
     * Returns this activity, whose base context is the locale-wrapped one.
     */
    public Context getContext() {
        return this;
    }

    //restart all application
    public void restartApp() {
        // Finishes this screen, sends ACTION_QUIT to the music service, then starts the same
        // intent again with transitions turned off.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        Intent it = new Intent(this, MusicService.class);
        it.setAction(MusicService.ACTION_QUIT);
        startService(it);

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

}
