package com.free.music.mp3.player.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.player.fragments.player.PlayingPlayerFragment;
import com.free.music.mp3.player.ui.player.fragments.playing.PlayingListFragment;
import com.free.music.mp3.player.ui.theme.ThemeColors;
import com.free.music.mp3.player.ui.theme.ThemeManager;
import com.free.music.mp3.player.utils.AppUtils;

import java.util.List;

/**
 * Base fragment: keeps its BaseActivity, themes its root view, dismisses the activity's dialogs in
 * onDestroy() and passes back presses to child fragments.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    @Nullable
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @Nullable
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @Nullable
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    private Handler handler = new Handler();
    private BaseActivity activity;
    private ThemeColors theme;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field stays null when the host is not a BaseActivity. dismissProgress and onDestroy() check
        // for that.
        if(context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            activity.onFragmentAttached();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same ad layout as in BaseActivity: side by side at weights 1 and 2 in landscape, stacked
        // at full width in portrait.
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(this instanceof PlayingPlayerFragment || this instanceof PlayingListFragment) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume() call themes the view from getView(). applyTheme skips it when the theme is unchanged.
        applyTheme(getView());
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }
    public void showProgress(String message) {
        activity.showProgress(message);
    }
    public void dismissProgress() {
        if(activity!=null) {
            activity.dismissProgress();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers onBecomeVisible, and hiding does nothing.
        if (isVisibleToUser) {
            this.onBecomeVisible();
        }
    }
    @Override
    public void onDestroy() {
        // The host's dialogs are dismissed before super.onDestroy() runs.
        if(activity!=null) {
            activity.dismissLoading();
        }
        if(activity!=null) {
            activity.dismissProgress();
        }
        super.onDestroy();
    }

    public void onBecomeVisible() {

    }

    /**
     * Child BaseFragments that pass isAdded() are asked in order, and the first to handle the press
     * stops the loop. A null child list counts as not handled.
     */
    public static boolean hasBackHandlingChild(FragmentManager fragmentManager) {
        List<Fragment> allChildFragments = fragmentManager.getFragments();
        if (allChildFragments != null) {
            for (Fragment grandChild : allChildFragments) {
                if (grandChild != null
                        && grandChild.isAdded()
                        && grandChild instanceof BaseFragment) {
                    BaseFragment child = (BaseFragment) grandChild;
                    if (child.handleBackPress()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Children get the first chance. After that, if isVisible() holds and the back stack on this manager is above 0,
     * popBackStack() is called and the press counts as handled.
     */
    protected boolean handleBackPress() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (hasBackHandlingChild(fragmentManager)) {
            return true;
        }
        if (isVisible()) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Each fragment keeps its own cached theme. The playing screens keep their own look. The root,
     * toolbar and search box get the same gradient.
     */
    protected void applyTheme(View view) {
        ThemeColors theme = ThemeManager.getInstance().getThemeColors();
        if ((this.theme != null && theme.equals(this.theme)) || view == null) {
            return;
        }
        if(this instanceof PlayingListFragment || this instanceof PlayingPlayerFragment ){
            return;
        }

        this.theme = theme;
        view.setBackground(AppUtils.createGradient(activity, this.theme.gradientStart, this.theme.gradientEnd));
        if (view.findViewById(R.id.toolbar) != null) {
            view.findViewById(R.id.toolbar).setBackground(AppUtils.createGradient(activity, this.theme.gradientStart, this.theme.gradientEnd));
        }

        if (view.findViewById(R.id.box_search) != null) {
            view.findViewById(R.id.box_search).setBackground(AppUtils.createGradient(activity, this.theme.gradientStart, this.theme.gradientEnd));
        }

    }

    /**
     * The update is posted to the handler, and while recyclerView.isComputingLayout() returns true it is posted
     * again. adapter.notifyDataSetChanged() runs on the first pass where isComputingLayout() is false.
     */
    protected void runWhenLaidOut(final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        handler.post(() -> applyAdapterUpdate(recyclerView, adapter));
    }

    private void applyAdapterUpdate(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            this.runWhenLaidOut(recyclerView, adapter);
        }
    }

}
