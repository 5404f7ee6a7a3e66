/*
 * Inflates the exit layout, moves the shared exit banner into its container when it is ready, and
 * binds the two buttons; Exit dismisses before finishing the host activity.
 */
package com.free.music.mp3.player.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.utils.AdManager;

/**
 * Asks whether to leave the app: Exit finishes the activity, Cancel stays. Shows the exit-dialog
 * banner when one has loaded.
 */
public class DialogExitFragment extends DialogFragment {

    public static DialogExitFragment newInstance() {
        return new DialogExitFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit_app, container, false);
        LinearLayout adsContainer = view.findViewById(R.id.ll_ads_container_exit);
        // All three checks must pass: the banner exists, has an ad view, and that view is visible;
        // otherwise the container is hidden so no empty space shows.
        if (AdManager.bannerExitDialog != null && AdManager.bannerExitDialog.getAdView() != null
                && AdManager.bannerExitDialog.getAdView().getVisibility() == View.VISIBLE) {
            AdManager.bannerExitDialog.showIn(adsContainer);
        } else {
            adsContainer.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_exit_app).setOnClickListener(v -> onExit());
        view.findViewById(R.id.btn_cancel_exit).setOnClickListener(v -> dismiss());
        return view;
    }

    private void onExit() {
        dismiss();
        // The fragment may already be detached when the click runs, leaving no activity to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
