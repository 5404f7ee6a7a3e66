/*
 * Builds one TextView per pager page inside a horizontal strip and keeps the strip in step with
 * the pager. setViewPager rebuilds the strip and moves the page-change listener to the new pager.
 * The initial call and every onPageSelected restyle all tabs and centre the chosen one. Tabs are
 * built only in setViewPager, so a later change in the adapter's page count shows up only after it
 * is called again.
 */
package com.free.music.mp3.player.ui.custom.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tab titles for a ViewPager: a tap selects the page, and the selected title is
 * highlighted and scrolled into view as the pager moves.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, even when the tabs are narrower.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks from the old pager first so it stops restyling this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        // With no pager or no adapter, the strip stays empty and no listener is added.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp converted to pixels for the screen's density, used as left and right padding on
        // every tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            // On a tap this reads the field, not the parameter, so it acts on the pager from the
            // latest setViewPager call.
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean selected = i == position;
            // Unselected titles are white at alpha 170 of 255, about two thirds opaque.
            tab.setTextColor(selected ? Color.WHITE : Color.argb(170, 255, 255, 255));
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        View selectedTab = tabStrip.getChildAt(position);
        if (selectedTab != null) {
            // Posted so that tab positions come from the current layout. A 100 px tab at left 500
            // in a 300 px wide view scrolls to 500 - (300 - 100) / 2 = 400, which centres it. max
            // keeps the first tabs from asking for a negative scroll.
            post(() -> smoothScrollTo(Math.max(0, selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2), 0));
        }
    }
}
