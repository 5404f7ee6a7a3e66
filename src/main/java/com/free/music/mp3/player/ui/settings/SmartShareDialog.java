package com.free.music.mp3.player.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.h;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.f;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.utils.AppUtils;

/**
 * Dialog that asks for a share key and passes a non-empty entry to ShareKeyListener.
 */
public class SmartShareDialog extends h {


    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;
    private ShareKeyListener listener;

    public interface ShareKeyListener {
        void onKeyEntered(String key);
    }


    @Override
    public Dialog c(Bundle savedInstanceState) {
        View view = o().getLayoutInflater().inflate(R.layout.dialog_smart_share, null);


        // Binding happens before the view goes into the builder, so tv_key_smart_share is set
        // before either button can be clicked.
        ButterKnife.bind(this, view);

        return new f.a(o())
                .a(view, false)
                .c();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk() {

        String stringKey = tv_key_smart_share.getText().toString();

        // Empty text only shows a toast. Non-empty text reaches b() only after a set listener has
        // received it.
        if (!TextUtils.isEmpty(stringKey)) {

            if (listener != null) {
                listener.onKeyEntered(stringKey);
                b();

            }
        } else {
            AppUtils.showToast(o(), "Please try to enter the key!!");
        }
    }


    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        b();
    }
}
