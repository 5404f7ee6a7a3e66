/*
 * Shows a seconds picker limited to 1–300 and starts it at the saved hide length. OK converts the
 * picked value to milliseconds and saves it through AppPreferences before the click is forwarded.
 * Both buttons go through onButton, which calls the optional listener first and then always
 * dismisses.
 */
package com.free.music.mp3.player.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * Picks the length, in seconds, under which songs are hidden. OK saves it and hands the listener
 * the OK button tagged with the length in milliseconds (a Long); Cancel hands it the Cancel
 * button. Either closes the dialog.
 */
public class ChooseTimeToHideSongDialog extends DialogFragment {

    /**
     * Optional. When it is null, the buttons skip the callback and only close the dialog.
     */
    private View.OnClickListener onButtonClickListener;

    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hide_song, null);
        NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_hide_song_seconds);
        picker.setMinValue(1);
        picker.setMaxValue(300);
        // The saved length is in milliseconds, so it is divided by 1000 and then clamped to the
        // picker's range. For example, 45000 gives 45, 0 gives 1 and 600000 gives 300.
        picker.setValue((int) Math.max(1, Math.min(300, AppPreferences.getDurationHideSong(getActivity()) / 1000)));

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // The 1000L makes the product a long. For example, 90 seconds becomes 90000.
            long duration = picker.getValue() * 1000L;
            AppPreferences.setDurationHideSong(getActivity(), duration);
            // The listener receives only the View, so the saved length travels as the button's
            // tag.
            v.setTag(duration);
            onButton(v);
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onButton(v));

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_hide_time)
                .customView(view, false)
                .build();
    }

    /**
     * Both buttons use this method. It calls the listener only when one is set, and it always
     * dismisses afterwards.
     */
    private void onButton(View v) {
        if (onButtonClickListener != null) {
            onButtonClickListener.onClick(v);
        }
        dismiss();
    }
}
