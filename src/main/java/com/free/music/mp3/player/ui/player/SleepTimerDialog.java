/*
 * Lets the user pick a sleep timer of 0 to 120 minutes. A chosen value stores an end time on the
 * elapsed-realtime clock through TimerCallback. It also schedules an AlarmManager wakeup that
 * sends ACTION_QUIT to MusicService, while zero or turning the switch off clears both. A Handler
 * countdown refreshes the seek bar and label each second while the dialog is started. onStart
 * rebuilds it from the stored end time, and onStop halts it.
 */
package com.free.music.mp3.player.ui.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.ui.theme.ThemeColors;
import com.free.music.mp3.player.ui.theme.ThemeManager;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.Locale;

public class SleepTimerDialog extends DialogFragment {

    private SeekBar seekBar;
    private TextView timerText;
    /**
     * The host keeps the end time through this callback, so the dialog can read back how much time
     * is left when it is shown again.
     */
    private TimerCallback timerCallback;
    /**
     * Created when the fragment is constructed and bound to that thread's looper; every countdown
     * tick runs there.
     */
    private Handler handler = new Handler();


    /**
     * Each tick takes 1000 ms off and shows whole minutes on the bar and mm:ss on the label. For
     * example, 125000 ms shows bar 2 and "02:05". At zero or below it shows the default text and
     * stops; otherwise it posts itself again one second later.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingMillis -= 1000;

            seekBar.setProgress((int) (remainingMillis / 60000));
            showDuration(formatTime(remainingMillis));

            if (remainingMillis <= 0) {
                // pastikan default tampil
                showDuration(getString(R.string.default_position));
                timerRunning = false;
                return;
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Drives the on-screen countdown only; the quit itself comes from the alarm.
     */
    long remainingMillis = 0;

    /**
     * Lets stopCountdown skip work when nothing is posted.
     */
    boolean timerRunning = false;

    public SleepTimerDialog() {
        // Keeping the instance across activity recreation preserves the handler, callback and
        // countdown fields.
        setRetainInstance(true);
    }

    public void setTimerCallback(TimerCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    /**
     * The value is wrapped in bold between the duration_enable and minute strings; nothing happens
     * before the view is inflated.
     */
    private void showDuration(String realTime) {
        if (timerText != null) {
            timerText.setText(Html.fromHtml(
                    getString(R.string.duration_enable) +
                            " <b>" + realTime + "</b> " +
                            getString(R.string.minute)
            ));
            timerText.setSelected(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Inflated with no parent because the MaterialDialog built below hosts it.
        View mRootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_stop_timer, null);
        applyTheme(mRootView);

        seekBar = (SeekBar) mRootView.findViewById(R.id.sb_timer);
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.main_color), PorterDuff.Mode.SRC_IN);
        // One step per minute, up to two hours.
        seekBar.setMax(120);
        timerText = (TextView) mRootView.findViewById(R.id.tv_timer);

        RelativeLayout timerLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_timer);


        SwitchCompat enabledSwitch = (SwitchCompat) mRootView.findViewById(R.id.sw_duration);
        // On API 17 and lower the switch is pushed down by an extra 150 px of top margin.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) enabledSwitch.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + 150, params.rightMargin, params.bottomMargin);
            enabledSwitch.requestLayout();
        }
        enabledSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        // Every toggle resets the label. Turning on only shows the picker at 0 without scheduling
        // anything. Turning off clears the stored end time, cancels the alarm, hides the picker
        // and stops the countdown.
        enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showDuration(getString(R.string.default_position));

            if (isChecked) {
                timerLayout.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
            } else {
                if (timerCallback != null) {
                    timerCallback.setEndTime(0);
                }
                scheduleAlarm(false);
                timerLayout.setVisibility(View.GONE);
                stopCountdown();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb; nothing is scheduled until the touch ends.
                if (progress == 0) {
                    showDuration(getString(R.string.default_position));
                } else {
                    showDuration(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (timerCallback != null) {
                    timerCallback.setEndTime(0);
                }
                scheduleAlarm(false);
                stopCountdown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();

                if (progress == 0) {
                    if (timerCallback != null) {
                        timerCallback.setEndTime(0);
                    }
                    scheduleAlarm(false);
                } else {
                    if (timerCallback != null) {
                        timerCallback.setEndTime(calculateEndTime(progress));
                    }
                    scheduleAlarm(true);
                    // At most 120 * 60 * 1000 = 7,200,000, which fits in int arithmetic.
                    startCountdown(progress * 60 * 1000);
                }

                showDuration(String.valueOf(progress));
            }
        });

        return new MaterialDialog.Builder(getActivity())
                .customView(mRootView, false)
                .build();
    }

    private void startCountdown(long millis) {
        remainingMillis = millis;
        timerRunning = true;
        // The first tick takes off its second after that second has passed.
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Also resets the remaining time, so a later onStart sync alone decides what is shown.
     */
    private void stopCountdown() {
        if (timerRunning) {
            handler.removeCallbacks(countdownRunnable);
            timerRunning = false;
            remainingMillis = 0;
        }
    }

    /**
     * Rebuilds the display from the stored end time rather than the local countdown, so reopening
     * the dialog shows the real time left. The countdown restarts only if that time is positive.
     */
    private void syncRemaining() {
        long realRemaining = getRemainingTime();

        // update UI seekbar
        seekBar.setProgress((int) realRemaining / 60000);

        // update UI text
        showDuration(formatTime(realRemaining));

        // kalau timer masih jalan, lanjutkan countdown
        if (realRemaining > 0) {
            startCountdown(realRemaining);
        }
    }

    /**
     * Minutes are not wrapped at 60, so 7,200,000 ms prints "120:00".
     */
    private String formatTime(long millis) {
        long minutes = millis / 60000;
        long seconds = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns 0 when there is no callback, no stored end time, or the end time has passed.
     */
    private long getRemainingTime() {
        long endTime = timerCallback == null ? 0 : timerCallback.getEndTime();
        if (endTime <= 0) return 0;

        long realRemaining = endTime - SystemClock.elapsedRealtime();
        if (realRemaining <= 0) return 0;

        return realRemaining;
    }

    /**
     * Uses elapsedRealtime, the same clock as the ELAPSED_REALTIME_WAKEUP alarm, so the stored end
     * and the alarm agree; for example, 10 minutes adds 600,000 ms.
     */
    private long calculateEndTime(int minutes) {
        long durationMillis = minutes * 60 * 1000;
        return SystemClock.elapsedRealtime() + durationMillis;
    }

    @Override
    public void onStart() {
        super.onStart();

        syncRemaining();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The countdown is paused while the dialog is not started; onStart restores it from the
        // end time.
        stopCountdown();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // On a retained instance the dismiss message is cleared before the view is destroyed, so
        // tearing down the view does not send a dismissal.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void scheduleAlarm(boolean start) {
        // FLAG_NO_CREATE returns the matching pending intent only if it exists. Any earlier quit
        // alarm is cancelled first, which leaves at most one pending.
        PendingIntent alarmIntent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);

        if (alarmIntent != null) {
            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
            alarmIntent.cancel();
        }

        if (start) {
            // The delay is read from the seek bar at the time of the call, not from the stored end
            // time.
            alarmIntent = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
            // 30 minutes gives 1,800,000.
            int durationMillis = seekBar.getProgress() * 60 * 1000;
            long time = SystemClock.elapsedRealtime() + durationMillis;
            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, alarmIntent);
        }
    }

    /**
     * Request code 0 and the same service intent each time, so a later FLAG_NO_CREATE lookup finds
     * the alarm set earlier.
     */
    private PendingIntent createPendingIntent(int flags) {
        return PendingIntent.getService(getActivity(), 0, createQuitIntent(), flags);
    }

    private Intent createQuitIntent() {
        return new Intent(getActivity(), MusicService.class).setAction(MusicService.ACTION_QUIT);
    }

    /**
     * The end time is in elapsedRealtime milliseconds, and 0 means no timer.
     */
    public interface TimerCallback {
        void setEndTime(long timerEndTime);

        long getEndTime();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Paints the dialog root with a gradient from the current theme's start and end colors.
     */
    protected void applyTheme(View view) {
        if (view != null) {
            ThemeColors colors = ThemeManager.getInstance().getThemeColors();
            view.setBackground(AppUtils.createGradient(
                    getActivity(),
                    colors.gradientStart,
                    colors.gradientEnd
            ));
        }
    }
}
