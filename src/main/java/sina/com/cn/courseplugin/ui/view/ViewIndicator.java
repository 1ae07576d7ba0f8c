/*
 * Keeps the tab TextViews and the selected index. bindTabs rebuilds the tabs and hooks the pager,
 * and both tab taps and page swipes end in select, which recolours the labels and redraws. The
 * underline is painted in dispatchDraw after the children, so it lies over the bottom edge of the
 * tab row.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal-width tabs bound to a ViewPager. Tapping a tab selects its page, and the selected
 * page's tab is drawn red with a red line under it. Tab i belongs to page i.
 */
public class ViewIndicator extends LinearLayout {

    private List<TextView> tabViews = new ArrayList<>();
    private int selectedIndex = 0;
    private Paint linePaint = new Paint();
    private float lineHeight;

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the skip-drawing flag that a LinearLayout sets by default.
        setWillNotDraw(false);
        // 2 dp converted to pixels.
        lineHeight = 2 * context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFF0423B);
    }

    /**
     * Builds one tab per item and opens the pager at index, so the pager's adapter must already be
     * set.
     */
    public void bindTabs(int index, List<IndicatorTab> tabs, final ViewPager viewPager) {
        removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(15);
            tabView.setText(tabs.get(i).text);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tabView);
        }
        // Swipes reach select through this listener, which keeps the tab colours in step with the
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Setting the page the pager already shows may not fire onPageSelected, so select is also
        // called directly.
        viewPager.setCurrentItem(index);
        select(index);
    }

    public void setTextByIndex(int index, String text) {
        // index must fall within the tabs from the last bindTabs, or get throws.
        tabViews.get(index).setText(text);
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == index ? 0xFFF0423B : 0xFF808080);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the line before any tabs exist, when selectedIndex 0 has no tab.
        if (selectedIndex < tabViews.size()) {
            View tabView = tabViews.get(selectedIndex);
            // Uses the tab's laid-out left and right, so the line matches that tab's width.
            canvas.drawRect(tabView.getLeft(), getHeight() - lineHeight, tabView.getRight(), getHeight(), linePaint);
        }
    }

    /**
     * One tab's label.
     */
    public static class IndicatorTab {
        public String text;

        public IndicatorTab(String text) {
            this.text = text;
        }
    }
}
