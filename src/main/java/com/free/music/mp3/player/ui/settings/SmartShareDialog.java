/*
 * Shows a dialog where the user types a key and hands it to a listener set by the caller.
 * onCreateDialog inflates the layout, binds the key field and both buttons through ButterKnife,
 * and wraps the view in a MaterialDialog. The OK button reads the text and passes it on, while
 * cancel just closes the dialog.
 */
package com.free.music.mp3.player.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.utils.AppUtils;

public class SmartShareDialog extends DialogFragment {


    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;
    private ShareKeyListener listener;

    public interface ShareKeyListener {
        void onKeyEntered(String key);
    }

    public void setListener(ShareKeyListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because the MaterialDialog supplies the container;
        // false for customView keeps it out of a scroll wrapper.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_smart_share, null);


        ButterKnife.bind(this, view);

        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .build();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk() {

        String stringKey = tv_key_smart_share.getText().toString();

        // Empty text only shows a toast. Non-empty text reaches dismiss() only after a set listener has
        // received it.
        if (!TextUtils.isEmpty(stringKey)) {

            if (listener != null) {
                listener.onKeyEntered(stringKey);
                dismiss();

            }
        } else {
            AppUtils.showMessage(getActivity(), "Please try to enter the key!!");
        }
    }


    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        // Closes the dialog without calling the listener.
        dismiss();
    }
}
