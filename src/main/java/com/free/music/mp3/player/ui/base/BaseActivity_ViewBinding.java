/*
 * Binds the three optional ad-layout views of a BaseActivity from a root view and clears them
 * again on unbind.
 */
package com.free.music.mp3.player.ui.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.free.music.mp3.player.mp3.mp3playerpro.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity activity;

  public BaseActivity_ViewBinding(BaseActivity activity, View view) {
    this.activity = activity;
    // Optional lookups leave a field null when the view tree lacks that id, which is why the
    // fields are nullable.
    activity.llAdsRoot = Utils.findOptionalViewAsType(view, R.id.ll_ads_root, "field 'llAdsRoot'", LinearLayout.class);
    activity.llAdsMsg = Utils.findOptionalViewAsType(view, R.id.ll_ads_msg, "field 'llAdsMsg'", LinearLayout.class);
    activity.flAdsArea = Utils.findOptionalViewAsType(view, R.id.fl_ads_area, "field 'flAdsArea'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = activity;
    // A second unbind throws, because the first one already cleared the activity reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.llAdsRoot = null;
    target.llAdsMsg = null;
    target.flAdsArea = null;
  }
}
