// Stands in for SmartRefreshLayout: a vertical layout of header, content and footer; a pull down at the top refreshes.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The header is built by the default header creator and stays hidden until a refresh starts. A
 * drag that starts on the content, goes down by more than 60dp while the content is scrolled to
 * its top and is then released starts a refresh: the header shows and the listener's onRefresh
 * runs. finishRefresh ends it and hides the header again. Both default creators must be set
 * before a layout is built.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private final View header;
    private View content;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean loadMoreEnabled = true;
    private final int touchSlop;
    private final float pullDistance;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        // With no header creator set this line throws a NullPointerException, unlike
        // SmartRefreshLayout, which falls back to a built-in default header; the same holds for
        // the footer in onFinishInflate.
        header = headerCreater.createRefreshHeader(context, this).getView();
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    /**
     * The content is the child given in the layout file; the footer goes below it, hidden.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(getChildCount() - 1);
        View footer = footerCreater.createRefreshFooter(getContext(), this).getView();
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the refresh listener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Switches loading more on or off.
     */
    public void setEnableLoadmore(boolean enabled) {
        // The flag is stored but nothing reads it, so the footer stays hidden and a pull up never
        // loads more, unlike SmartRefreshLayout, where enabling it turns on pull-up loading.
        loadMoreEnabled = enabled;
    }

    /**
     * Ends the refresh; success makes no difference here.
     */
    public void finishRefresh(boolean success) {
        finishRefresh();
    }

    /**
     * Ends the refresh.
     */
    public void finishRefresh() {
        refreshing = false;
        // The header is hidden at once, whereas SmartRefreshLayout first shows the finished state
        // and then animates the header back.
        header.setVisibility(GONE);
    }

    /**
     * Takes the drag from the content once it goes down past the touch slop while the content
     * cannot scroll up any more.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return !refreshing && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
                && ev.getY() - downY > pullDistance && !content.canScrollVertically(-1)) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
        return true;
    }
}
