/*
 * Connects the settings screen's views to a SettingsFragment. The constructor looks up each view
 * in the inflated layout, stores it in the fragment's fields, and routes clicks, checked changes
 * and touches to the fragment's handler methods. Each view that gets a listener is also kept in a
 * field here so that unbind can detach it later. unbind clears the fragment's fields and every
 * listener, then lets the base binding release its own views, and it may run only once per
 * binding.
 */
package com.free.music.mp3.player.ui.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Held until unbind; a null value marks the binding as already released.
     */
    private SettingsFragment target;

    /**
     * Each field from here down holds one view that received a listener in the constructor, kept
     * only so that unbind can remove that listener.
     */
    private View viewSettingsGift;

    private View viewAlbumType;

    private View viewFadeVolume;

    private View viewShakeChangeSong;

    private View viewRememberPlayedPosition;

    private View viewPlayLockscreen;

    private View viewHideSong;

    private View viewSettingsFadeVolume;

    private View viewSettingsShakeChangeSong;

    private View viewSettingsAlbumViewType;

    private View viewSettingsPlayInLockscreen;

    private View viewSettingsRescanMusic;

    private View viewSettingsExcludeSongs;

    private View viewRememberNote;

    private View viewSettingsFeedback;

    private View viewSettingsRate;

    private View viewSettingsChangeTheme;

    private View viewSettingsLanguage;

    private View viewSettingsShare;

    private View viewSettingsHiddenTab;

    private View viewSettingsHideSong;

    private View viewSettingsSleepTime;

    private View viewSettingsSmartShare;

    @SuppressLint("ClickableViewAccessibility")
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        // The base binding runs first, so its views are in place before this class binds its own.
        super(target, source);

        this.target = target;

        // A reused scratch variable: each lookup assigns it inside the call expression, so the
        // same view can be stored in the fragment field, saved in a field here and given a
        // listener.
        View view;
        // findRequiredView throws when the id is absent from the layout, naming the field and
        // method in the message; castView then checks that the view is a RelativeLayout before it
        // is assigned to rlGift.
        target.rlGift = Utils.castView(view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'rlGift' and method 'onOpenGift'"), R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
        viewSettingsGift = view;
        // A debouncing listener ignores further clicks until the main thread has finished handling
        // the current one, so a quick double tap runs onOpenGift once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenGift();
            }
        });
        // Views bound only as fields get no listener and are therefore not tracked here for
        // unbind.
        target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
        target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanauge'", TextView.class);
        // The album type switch reports every change of its checked state to the fragment's
        // onCheckedChanged, including changes made in code through setChecked.
        target.swAlbumType = Utils.castView(view = Utils.findRequiredView(source, R.id.tg_album_type, "field 'swAlbumType' and method 'onCheckedChanged'"), R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
        viewAlbumType = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        // The fade-volume, shake and remember-position switches follow the same pattern, each with
        // its own handler on the fragment.
        target.swFadeVolume = Utils.castView(view = Utils.findRequiredView(source, R.id.tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'"), R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
        viewFadeVolume = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangedFadeVolume(buttonView, isChecked);
            }
        });
        target.swShakeHand = Utils.castView(view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'"), R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
        viewShakeChangeSong = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChangeShakeSong(buttonView, isChecked);
            }
        });
        // This switch reports to onCheckedRememberLocation, a different method from the tap on its
        // row further down, which calls onShowRememberNote.
        target.swRememberPlayedPosition = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'"), R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
        viewRememberPlayedPosition = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedRememberLocation(buttonView, isChecked);
            }
        });
        // The lock screen switch is watched through touches rather than checked changes, so the
        // handler sees each touch before the switch itself does.
        target.swLockScreen = Utils.castView(view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'"), R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
        viewPlayLockscreen = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // castParam casts the touched view to SwitchCompat for the handler; the handler's
                // return value tells Android whether the touch is consumed, and true keeps the
                // switch from handling it.
                return target.onSwitchLockScreen(Utils.castParam(v, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
            }
        });
        target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
        // The hide-song switch is bound the same way, with onSwitchHideSong deciding whether each
        // touch reaches the switch.
        target.sw_hide_song = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_hide_song, "field 'sw_hide_song' and method 'onSwitchHideSong'"), R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
        viewHideSong = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onSwitchHideSong(Utils.castParam(v, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), event);
            }
        });
        // These two rows are stored as plain View fields, so no cast is needed; the chained
        // assignment keeps the same view for the click listener.
        target.llSettingFadeVolume = view = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
        viewSettingsFadeVolume = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFadeVolume();
            }
        });
        // A click on this row goes to onClickShakeHand, separate from the shake switch's
        // checked-change handler.
        target.llSettingShakeChangeSong = view = Utils.findRequiredView(source, R.id.ll_settings_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
        viewSettingsShakeChangeSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShakeHand();
            }
        });
        // From here on, rows are bound only to methods: the fragment gets no field for them, only
        // a click handler.
        view = Utils.findRequiredView(source, R.id.ll_settings_album_view_type, "method 'OnClick'");
        viewSettingsAlbumViewType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // OnClick is the only handler here that receives the clicked view.
                target.OnClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_play_in_lockscreen, "method 'onClickPlayOnScreen'");
        viewSettingsPlayInLockscreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlayOnScreen();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_rescan_music, "method 'onScanMusic'");
        viewSettingsRescanMusic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onScanMusic();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
        viewSettingsExcludeSongs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExcludeSongs();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_remember_played_position, "method 'onShowRememberNote'");
        viewRememberNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowRememberNote();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
        viewSettingsFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_rate, "method 'onRateUs'");
        viewSettingsRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRateUs();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
        viewSettingsChangeTheme = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeThemes();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanague'");
        viewSettingsLanguage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChangeLanague();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_share, "method 'onShareApp'");
        viewSettingsShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_hiden_tab, "method 'onHidenTabs'");
        viewSettingsHiddenTab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHidenTabs();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_hide_song, "method 'onDurationHideSong'");
        viewSettingsHideSong = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDurationHideSong();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_settings_sleep_time, "method 'onSleepTimer'");
        viewSettingsSleepTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSleepTimer();
            }
        });
        // Every row above is required, so a layout missing any of these ids stops the binding with
        // an exception before later views are bound.
        view = Utils.findRequiredView(source, R.id.ll_settings_smart_share, "method 'onSmartShare'");
        viewSettingsSmartShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSmartShare();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // A second call finds target null and throws, so unbind runs at most once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The local copy keeps the fragment reachable for the clearing below after the field is
        // nulled.
        this.target = null;

        // Nulling the fragment's fields keeps it from holding views after its layout is gone.
        target.rlGift = null;
        target.tvSettingsVersion = null;
        target.tvSettingLanauge = null;
        target.swAlbumType = null;
        target.swFadeVolume = null;
        target.swShakeHand = null;
        target.swRememberPlayedPosition = null;
        target.swLockScreen = null;
        target.tv_hide_short_time = null;
        target.sw_hide_song = null;
        target.llSettingFadeVolume = null;
        target.llSettingShakeChangeSong = null;

        // Each listener is detached before its view reference is dropped; the listeners capture
        // the fragment, so detaching them stops the views from calling back into an unbound
        // fragment or keeping it reachable.
        viewSettingsGift.setOnClickListener(null);

        viewSettingsGift = null;

        ((CompoundButton) viewAlbumType).setOnCheckedChangeListener(null);

        viewAlbumType = null;

        ((CompoundButton) viewFadeVolume).setOnCheckedChangeListener(null);

        viewFadeVolume = null;

        ((CompoundButton) viewShakeChangeSong).setOnCheckedChangeListener(null);

        viewShakeChangeSong = null;

        ((CompoundButton) viewRememberPlayedPosition).setOnCheckedChangeListener(null);

        viewRememberPlayedPosition = null;

        // The two switches bound by touch are cleared with setOnTouchListener, matching how they
        // were bound.
        viewPlayLockscreen.setOnTouchListener(null);

        viewPlayLockscreen = null;

        viewHideSong.setOnTouchListener(null);

        viewHideSong = null;

        // Click rows are cleared the same way, in the order they were bound.
        viewSettingsFadeVolume.setOnClickListener(null);

        viewSettingsFadeVolume = null;

        viewSettingsShakeChangeSong.setOnClickListener(null);

        viewSettingsShakeChangeSong = null;

        viewSettingsAlbumViewType.setOnClickListener(null);

        viewSettingsAlbumViewType = null;

        viewSettingsPlayInLockscreen.setOnClickListener(null);

        viewSettingsPlayInLockscreen = null;

        viewSettingsRescanMusic.setOnClickListener(null);

        viewSettingsRescanMusic = null;

        viewSettingsExcludeSongs.setOnClickListener(null);

        viewSettingsExcludeSongs = null;

        viewRememberNote.setOnClickListener(null);

        viewRememberNote = null;

        viewSettingsFeedback.setOnClickListener(null);

        viewSettingsFeedback = null;

        viewSettingsRate.setOnClickListener(null);

        viewSettingsRate = null;

        viewSettingsChangeTheme.setOnClickListener(null);

        viewSettingsChangeTheme = null;

        viewSettingsLanguage.setOnClickListener(null);

        viewSettingsLanguage = null;

        viewSettingsShare.setOnClickListener(null);

        viewSettingsShare = null;

        viewSettingsHiddenTab.setOnClickListener(null);

        viewSettingsHiddenTab = null;

        viewSettingsHideSong.setOnClickListener(null);

        viewSettingsHideSong = null;

        viewSettingsSleepTime.setOnClickListener(null);

        viewSettingsSleepTime = null;
        viewSettingsSmartShare.setOnClickListener(null);
        viewSettingsSmartShare = null;

        // The base binding is released last, after everything this class added has been cleared.
        super.unbind();
    }
}
