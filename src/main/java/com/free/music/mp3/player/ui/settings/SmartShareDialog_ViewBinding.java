/*
 * Binds the smart share dialog's layout to SmartShareDialog: it stores the key field in the dialog
 * and routes the OK and cancel buttons to their methods through debouncing click listeners. unbind
 * clears the field and both listeners and may run only once.
 */
package com.free.music.mp3.player.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

public class SmartShareDialog_ViewBinding implements Unbinder {
    private SmartShareDialog target;

    private View viewOk;

    private View viewCancel;

    public SmartShareDialog_ViewBinding(final SmartShareDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout; for the field, it also throws
        // if the view is not an EditText.
        target.tv_key_smart_share = Utils.findRequiredViewAsType(source, R.id.tv_key_smart_share, "field 'tv_key_smart_share'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onclickOk'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclickOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCancel();
            }
        });
    }

    @Override
    public void unbind() {
        SmartShareDialog target = this.target;
        // Nulling target first makes any second unbind call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_key_smart_share = null;

        viewOk.setOnClickListener(null);

        viewOk = null;
        viewCancel.setOnClickListener(null);

        viewCancel = null;
    }
}
