/*
 * Turns a ViewPager's pages into a horizontal row of text tabs inside a scroll view.
 * setupWithViewPager builds one TextView per page and wires it both ways: a tap sets the pager's
 * item, and the pager's page-change callback calls select. select recolours every tab and centres
 * the chosen one. The tabs exist only as children of tabLayout, so select finds them by index.
 */
package com.sina.licaishi.commonuilib.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs titled by the pager adapter's getPageTitle. Tapping a tab selects its
 * page; the selected page's tab turns red and is scrolled into view.
 */
public class TabIndicator extends HorizontalScrollView {

    private LinearLayout tabLayout;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The width wraps its content so the row can grow past the screen and scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager's adapter must already be set; its titles are read once, here.
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 15dp in pixels; a density of 2.0 gives 30.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            // The unit defaults to sp.
            tabView.setTextSize(15);
            tabView.setPadding(padding, 0, padding, 0);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener fires only on later changes, so the starting page is highlighted here.
        select(viewPager.getCurrentItem());
    }

    private void select(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == index ? 0xFFF0423B : 0xFF808080);
        }
        // Null when index is outside the row, for example when there are no tabs, and then
        // scrolling is skipped.
        final View tabView = tabLayout.getChildAt(index);
        if (tabView != null) {
            // Posted so that the scroll runs after layout, when getLeft and getWidth hold measured
            // values.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab with left 600 and width 200 in a 1080-wide view
                    // scrolls to 600 - 440 = 160, and a negative target is clamped to 0.
                    smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                }
            });
        }
    }
}
