/*
 * Settings screen that shows stored preferences on switches and labels, writes each change back
 * through AppPreferences, and posts EventBus events so other screens react. The context captured
 * in onCreate is used throughout, and the bound views are valid only between ButterKnife binding
 * in onCreateView and unbinding in onDestroyView. A rescan first saves the current database songs,
 * then shows progress through the MediaScanner callbacks for at least five seconds and reports how
 * many scanned songs are new. The language picker resolves a country from the SIM or network, then
 * a remote lookup, then "US", and lists languages with that country's one near the top. A saved
 * choice restarts the app after three seconds.
 */
package com.free.music.mp3.player.ui.settings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.ShakeController;
import com.free.music.mp3.player.songmenu.MediaScanner;
import com.free.music.mp3.player.songmenu.ShareNotifier;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.free.music.mp3.player.ui.exclude.ExcludeSongActivity;
import com.free.music.mp3.player.ui.lockscreen.LockScreenController;
import com.free.music.mp3.player.ui.player.SleepTimerDialog;
import com.free.music.mp3.player.ui.theme.ChangeThemeActivity;
import com.free.music.mp3.player.utils.AppLinks;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.RuntimePermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements MediaScanner.ScanListener {

    /**
     * The arguments bundle is empty, and the shown code never reads it back.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView and released in onDestroyView; it must not be used after the view is
     * destroyed.
     */
    private Unbinder unbinder;
    private int tabIndex = 0;
    private int tabCount = 0;
    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;
    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;
    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;
    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanauge;
    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;
    @BindView(R.id.ll_settings_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.ll_settings_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    /**
     * Created for each view in onCreateView and used only by the smart share dialog's listener.
     */
    private ShareNotifier shareNotifier;
    private InterstitialAd giftAd;
    /**
     * Captured once in onCreate, while the fragment is attached; every preference read and write
     * and every dialog below goes through it.
     */
    private Context context;
    private UrlFetcher urlFetcher;
    /**
     * Written in onScanStarted and read in onScanComplete to keep the progress display up for a
     * minimum time.
     */
    private long scanStartTime = 0;
    /**
     * Baseline for counting new songs: replaced by the database list just before each scan starts.
     */
    private List<Song> songList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before any @BindView field is touched, including the ones read in initSettings
        // from onViewCreated.
        unbinder = ButterKnife.bind(this, rootView);
        shareNotifier = new ShareNotifier(getActivity());
        urlFetcher = new UrlFetcher();


        // Tied to the view lifecycle so onMessageEvent only runs while swAlbumType is bound; the
        // matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSettings();

        // Shows the device default locale named in its own language, e.g. a French locale reads
        // "français (France)".
        tvSettingLanauge.setText(context.getString(R.string.lb_st_language) + " - " + Locale.getDefault()
                .getDisplayName(Locale.getDefault()));
    }

    private void initSettings() {
        // The version text is a fixed suffix on the resource label, not read from the package.
        tvSettingsVersion.setText(context.getString(R.string.lbl_app_version) + " 7.1");
        swAlbumType.setChecked(AppPreferences.getGridAlbum(context));
        swFadeVolume.setChecked(AppPreferences.getFadeVolume(context));
        swShakeHand.setChecked(AppPreferences.getShakeHand(context));
        // Calling setChecked after binding also fires any bound change listener whose state
        // actually changes.
        swLockScreen.setChecked(AppPreferences.getPlayLockscreen(context));

        // Re-checks the stored lock screen setting: if it was on but overlay permission is now
        // missing, the switch is turned off and the permission is requested again.
        updateLockScreen(swLockScreen.isChecked());
        // The connectivity probe runs on the io scheduler and its result is delivered on the main
        // thread.
        ReactiveNetwork.checkInternetConnectivity().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> consume(v));
        sw_hide_song.setChecked(AppPreferences.getHideSong(context));
        // The stored duration is in milliseconds; the label is visible only while the hide-song
        // preference is on.
        updateHideSongLabel(AppPreferences.getDurationHideSong(context));

        swRememberPlayedPosition.setChecked(AppPreferences.getSavePlayedSong(context));
    }

    // The emitted value is only unboxed, nothing else is done with it.
    private static void consume(Boolean v) {
        v.booleanValue();
    }

    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppPreferences.setGridAlbum(context, isChecked);
        EventBus.getDefault().post(new MediaEvent(EventType.GRID_VIEWS));

    }

    @OnClick(R.id.ll_settings_album_type)
    public void OnClick(View view) {
        // A tap anywhere on the row flips the switch and applies the new value the same way a
        // direct toggle does.
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());

    }

    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton compoundButton, boolean isChecked) {
        AppPreferences.setFadeVolume(context, isChecked);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton compoundButton, boolean isChecked) {
        // Reads the preference back after writing it; when it is off, all stored played positions
        // are cleared from the database.
        AppPreferences.setSavePlayedSong(context, isChecked);
        if (!AppPreferences.getSavePlayedSong(context)) {
            DatabaseManager.getInstance().getDaoHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton compoundButton, boolean isChecked) {
        AppPreferences.setShakeHand(context, isChecked);

        // Applied at once to the shake detector as well as persisted, so no restart is needed.
        ShakeController.setEnabled(isChecked);
    }

    @OnClick(R.id.ll_settings_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_play_lock_screen)
    public void onClickPlayOnScreen() {
        // The row takes the same path as a touch on the switch; updateLockScreen may still force
        // the switch off when overlay permission is missing.
        swLockScreen.setChecked(!swLockScreen.isChecked());
        updateLockScreen(swLockScreen.isChecked());
    }

    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat buttonView, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            updateLockScreen(!swLockScreen.isChecked());
        }

        return true;
    }

    /**
     * Update lock screen
     */
    public void updateLockScreen(boolean isChecked) {
        // Three outcomes: off, which persists false and disables the lock screen; on with
        // permission, which persists true and enables it; on without permission, which leaves the
        // preference unchanged and requests permission.
        if (isChecked) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                // Stays off until the permission comes back granted (onOverlayGranted).
                swLockScreen.setChecked(false);
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                AppPreferences.setPlayLockscreen(context, true);
                LockScreenController.enableLockscreen(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            AppPreferences.setPlayLockscreen(context, false);
            LockScreenController.disable(getContext().getApplicationContext());
        }
    }

    public void onOverlayDenied() {
        // Guards against being called when no view is bound. It only updates the switch, not the
        // preference or LockScreenController.
        if (swLockScreen != null)
            swLockScreen.setChecked(false);
    }

    public void onOverlayGranted() {
        if (swLockScreen != null)
            swLockScreen.setChecked(true);
    }

    public Observable<String> fetchUrlCountry() {
        // Fetches a remote country code from a fixed URL on whatever thread subscribes (io in
        // onChangeLanague) and lowercases it. If the fetch throws, an empty string is emitted, and
        // isValidCountry later drops it.
        return Observable.create(emitter -> {
            try {
                emitter.onNext(urlFetcher.fetchUrl("http://gsp1.apple.com/pep/gcc").toLowerCase(Locale.US));
                emitter.onComplete();
            } catch (Exception e) {
            }
            emitter.onNext("");
            emitter.onComplete();
        });
    }

    /**
     * Get the country code from the SIM card or the network
     */

    private Observable<String> fetchSimCountry() {

        // Prefers a two-letter SIM country ISO, falls back to the network country on non-CDMA
        // phones, and otherwise completes with no value. Any exception emits an empty string,
        // which the filter discards.
        return Observable.create(emitter -> {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) {
                    emitter.onNext(simCountry.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        emitter.onNext(networkCountry.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onScanStarted() {
        // When the activity already shows a dialog, no progress is shown and scanStartTime keeps
        // its previous value.
        if (getBaseActivity().isDialogShowing()) {
            return;
        }
        showProgress(context.getString(R.string.lbl_scanning));
        scanStartTime = System.currentTimeMillis();

    }

    @Override
    public void onPathScanned(String path) {
        // The scanned path is appended straight after the label text, with no separator added.
        showProgress(context.getString(R.string.lbl_scanning) + path);
    }

    @Override
    public void onScanComplete(List<Song> songList) {
        long minWaitTime = 5000L;

        long currentTime = System.currentTimeMillis();
        // Keeps the progress visible for at least five seconds. E.g. a scan started at t=0 that
        // completes at t=1200 ms posts the result after 5000 - 1200 = 3800 ms. The delay is
        // recomputed from a fresh clock read.
        if (currentTime - scanStartTime < minWaitTime) {
            new Handler().postDelayed(() -> onRescanResultDelayed(songList), minWaitTime - System.currentTimeMillis() + scanStartTime);
        } else {
            showRescanResult(songList);
        }

    }

    private void onRescanResultDelayed(List<Song> songs) {

        showRescanResult(songs);
    }

    private void showRescanResult(List<Song> songListReScan) {
        // Always dismisses the progress and shows a done message before the summary.
        dismissProgress();
        AppUtils.showMessage(context, R.string.lbl_rescan_audio_done);
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.lbl_found));
        builder.append(" ");
        builder.append(songListReScan.size());
        builder.append(" ");
        builder.append(context.getString(R.string.s_song_total_including));
        builder.append(" ");
        // New songs are counted against the list saved in onScanMusic, not against the scan result
        // itself.
        int newSongCount = this.countNewSongs(songListReScan, this.songList);
        builder.append(newSongCount);
        builder.append(" ");
        // Zero and one both use the singular label; two or more use the plural.
        if (newSongCount <= 1) {
            builder.append(context.getString(R.string.lbl_new_song));
        } else {
            builder.append(context.getString(R.string.lbl_new_songs));
        }
        AppUtils.showMessage(context, builder.toString());
    }


    /**
     * Count scanned songs that are not in the current song list
     */
    private int countNewSongs(List<Song> songListScanned, List<Song> currentSongList) {
        // Compares each scanned song with every current song by its data value, so the cost is
        // scanned × current. A scanned entry counts once for each time it appears unmatched, so
        // two scanned copies of a new path add 2.
        int newCount = 0;

        for (Song song : songListScanned) {
            boolean found = false;
            for (Song cSong : currentSongList) {
                if (cSong.data.equals(song.data)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newCount++;
            }
        }
        return newCount;
    }


    @OnClick(R.id.ll_settings_scan_music)
    void onScanMusic() {
        // Saved before the scan starts so that songs the scan adds can be told apart from those
        // already stored.
        songList = DatabaseManager.getInstance().getDaoHelper().getSongList();
        new MediaScanner(context, this).startScan();
    }


    @OnClick(R.id.ll_settings_exclude_song)
    void onExcludeSongs() {

        startActivity(new Intent(context, ExcludeSongActivity.class));
    }

    @OnClick(R.id.rl_remember)
    void onShowRememberNote() {
        new MaterialDialog.Builder(context).content(R.string.s_remember_position_detail).positiveText(R.string.ok).show();
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        AppLinks.sendFeedback(context);
    }

    @OnClick(R.id.ll_settings_rate_us)
    void onRateUs() {
        AppLinks.rateApp(context);
    }

    @OnClick(R.id.ll_settings_select_theme)
    void onChangeThemes() {
        startActivity(new Intent(context, ChangeThemeActivity.class));
    }

    @OnClick(R.id.ll_settings_select_language)
    void onChangeLanague() {
        // concat subscribes to the two sources one after another, and first stops at the first
        // non-empty code, so the remote lookup runs only when the SIM source yields nothing
        // usable. With no valid value, first("US") supplies the default, and an error also falls
        // back to "US" via onLanguageError.
        Observable.concat(fetchSimCountry(), fetchUrlCountry())
                .filter(str -> isValidCountry(str))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(country -> onLanguageDetected(country), error -> onLanguageError(error))
        ;
    }

    private static boolean isValidCountry(String str) {
        return !TextUtils.isEmpty(str);
    }

    private void onLanguageDetected(String country) {
        showLanguageDialog(country);
    }

    private void onLanguageError(Throwable throwable) {
        showLanguageDialog("US");
    }

    private void showLanguageDialog(String country) {
        // The list is built as: index 0 the auto label, index 1 English, then the country's
        // language when it is among the supported codes, then all other supported names sorted
        // alphabetically.
        String[] languageCodes = context.getResources().getStringArray(R.array.key_language_support);
        List<String> languageDisplayName = new ArrayList<>();
        // Stays the auto label unless a supported code matches the saved language; it is later
        // matched case-insensitively because names pass through AppUtils.capitalize.
        String currentLang = context.getString(R.string.auto);
        String countryLang = AppUtils.getLanguageByCountry(context, country);
        boolean isSupportedCountryLang = false;

        for (String code : languageCodes) {
            String[] parts = code.split("-");
            Locale locale;
            if (parts.length > 1) {
                // Codes with a hyphen, such as "pt-BR", become language plus country; other codes
                // become a language-only Locale.
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(code);
            }

            if (code.equalsIgnoreCase(LocaleContextWrapper.getSavedLanguage(context))) {
                currentLang = locale.getDisplayName(locale);
            }

            // English is left out of the sorted block because it is inserted at the fixed index 1
            // afterwards.
            if (!code.equalsIgnoreCase("en")) {
                if (code.equalsIgnoreCase(countryLang)) {
                    isSupportedCountryLang = true;
                }
                languageDisplayName.add(AppUtils.capitalize(locale.getDisplayName(locale)));
            }
        }

        // Sorted before the head entries are inserted, so the insertions at index 0 keep the auto
        // label first and English second.
        Collections.sort(languageDisplayName);
        if (!countryLang.equalsIgnoreCase("en")) {
            if (isSupportedCountryLang) {
                languageDisplayName.add(0, AppUtils.capitalize(new Locale(countryLang).getDisplayName(new Locale(countryLang))));
            }
        }
        languageDisplayName.add(0, AppUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageDisplayName.add(0, AppUtils.capitalize(context.getString(R.string.auto)));

        // Defaults to 0, the auto entry, when no display name matches the current language.
        int languageIndex = 0;
        for (int i = 0; i < languageDisplayName.size(); i++) {
            if (languageDisplayName.get(i).equalsIgnoreCase(currentLang)) {
                languageIndex = i;
                break;
            }
        }

        // Remembers the preselected index so the positive handler can skip saving when the choice
        // did not change.
        final int selectedIndex = languageIndex;
        new MaterialDialog.Builder(context)
                .title(R.string.tt_select_language)
                .items(languageDisplayName)
                .itemsCallbackSingleChoice(languageIndex, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> applyLanguageSelection(selectedIndex, languageDisplayName, languageCodes, dialog, which))
                .show();
    }

    private void applyLanguageSelection(int last, List<String> languageDisplayName, String[] languageCodes, MaterialDialog dialog,
            DialogAction which) {
        // An unchanged selection does nothing. Index 0 stores "auto". Any other index maps its
        // display name back to a code by rebuilding each supported locale's name, and the first
        // case-insensitive match is saved.
        if (dialog.getSelectedIndex() != last) {
            if (dialog.getSelectedIndex() == 0) {
                LocaleContextWrapper.setLanguage(context, "auto");
                showRestartDialog();
            } else {
                String locale = languageDisplayName.get(dialog.getSelectedIndex());
                for (String code : languageCodes) {
                    String[] parts = code.split("-");
                    Locale locale1;
                    if (parts.length > 1) {
                        locale1 = new Locale(parts[0], parts[1]);
                    } else {
                        locale1 = new Locale(code);
                    }

                    if (locale.equalsIgnoreCase(locale1.getDisplayName(locale1))) {
                        LocaleContextWrapper.setLanguage(context, code);
                        showRestartDialog();
                        break;
                    }
                }
            }
        }
    }

    private void showRestartDialog() {
        // The dialog cannot be dismissed by the user, so the three-second delay always ends in a
        // restart.
        MaterialDialog restartDialog = new MaterialDialog.Builder(context)
                .content(R.string.s_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> dismissAndRestart(restartDialog), 3000);
    }

    private void dismissAndRestart(MaterialDialog dialog) {
        dialog.dismiss();
        ((BaseActivity) context).restartApp();
    }

    @OnClick(R.id.ll_settings_share_app)
    void onShareApp() {
        AppLinks.shareApp(context);
    }

    @OnClick(R.id.ll_settings_smart_share)
    void onSmartShare() {
        SmartShareDialog dialog = new SmartShareDialog();
        // The key entered in the dialog goes straight to shareNotifier.receiveFiles.
        dialog.setListener(key -> shareNotifier.receiveFiles(key));
        dialog.show(getChildFragmentManager(), "smart_share");
    }


    @OnClick(R.id.ll_settings_gift)
    void onOpenGift() {
        // When no ad has been loaded, tapping the gift row does nothing.
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        }
    }

    @OnClick(R.id.ll_settings_select_tabs)
    void onHidenTabs() {
        // The checked items start from the stored tab indices, and index 5 cannot be toggled.
        // alwaysCallMultiChoiceCallback makes validateTabs run on every toggle, and its false
        // result rejects that toggle.
        new MaterialDialog.Builder(context)
                .title(R.string.title_hiden_tab)
                .items(R.array.titles)
                .itemsCallbackMultiChoice(AppPreferences.getTabsShowed(context), (dialog, which, text) -> validateTabs(dialog, which, text))
                .itemsDisabledIndices(new Integer[]{5})
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> saveTabs(dialog, which))
                .show();
    }

    private boolean validateTabs(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        // Refuses the change, with a toast, when dialog.getSelectedIndices() has exactly one entry.
        if (dialog.getSelectedIndices().length == 1) {
            AppUtils.showMessage(context, R.string.s_number_tab_need_greater_1);
            return false;
        }
        return true;
    }

    private void saveTabs(MaterialDialog dialog, DialogAction which) {
        // Compares the two index arrays through their string forms, so only a different selection
        // is saved and announced. MAIN_TAB_CHANGE is posted as a bare EventType, not a MediaEvent,
        // so this fragment's onMessageEvent does not receive it.
        if (!Arrays.toString(dialog.getSelectedIndices())
                .equals(Arrays.toString(AppPreferences.getTabsShowed(context)))) {
            AppPreferences.setTabsShowed(context, dialog.getSelectedIndices());
            EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        }
    }

    private void updateHideSongLabel(long duration) {
        if (AppPreferences.getHideSong(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        // Integer division drops the fraction, e.g. 45500 ms is shown as 45 seconds.
        String lbl = getResources().getString(R.string.lbl_hide_song_small) + " " + (duration / 1000) + " " + getResources().getString(
                R.string.lbl_seconds);
        tv_hide_short_time.setText(lbl);
    }


    @OnClick(R.id.rl_settings_hide_song)
    public void onDurationHideSong() {
        final ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        dialog.setOnButtonClickListener(v -> onDurationSelected(v));
        dialog.show(getChildFragmentManager(), "choose_duration");
    }

    private void onDurationSelected(View v) {
        // Cancel stores the preference off, and OK stores it on with the duration read from the
        // button's tag, which must hold a Long for the unboxing cast. The switch itself is updated
        // 50 ms later through a Handler.
        switch (v.getId()) {
            case R.id.btn_cancel:
                new Handler().postDelayed(() -> disableHideSongSwitch(), 50);
                AppPreferences.setHideSong(getActivity(), false);
                tv_hide_short_time.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                new Handler().postDelayed(() -> enableHideSongSwitch(), 50);
                AppPreferences.setHideSong(getActivity(), true);
                // Update label
                updateHideSongLabel((long) v.getTag());
                break;
            default:
                break;
        }

        // Posted for every button, including the default case, so the song list is refreshed even
        // when nothing was changed.
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
    }

    private void enableHideSongSwitch() {
        // Only sets the switch when it is off, so an already-on switch is left as is.
        if (!sw_hide_song.isChecked()) {
            sw_hide_song.setChecked(true);
        }
    }

    private void disableHideSongSwitch() {
        sw_hide_song.setChecked(false);
        tv_hide_short_time.setVisibility(View.GONE);
    }

    @OnTouch(R.id.sw_hide_song)
    public boolean onSwitchHideSong(SwitchCompat buttonView, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                AppPreferences.setHideSong(getActivity(), false);
                EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }

        }

        return true;
    }

    @OnClick(R.id.ll_settings_sleep_timer)
    public void onSleepTimer() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        dialog.setTimerCallback(new SleepTimerDialog.TimerCallback() {
            @Override
            public long getEndTime() {
                // The sleep timer's end time is read from and written to preferences through this
                // callback, so the dialog holds no state of its own.
                return AppPreferences.getTimerSong(getActivity());
            }

            @Override
            public void setEndTime(long time) {
                AppPreferences.setTimerSong(getActivity(), time);
            }
        });
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbinding stops onMessageEvent from reaching swAlbumType once the
        // bound views are released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        // A GRID_VIEWS event posted by this fragment sets the switch to the value just stored, so
        // the state does not change and no further event is posted.
        if (event.getType() == EventType.GRID_VIEWS) {
            swAlbumType.setChecked(AppPreferences.getGridAlbum(context));
        }
    }


}
