/*
 * Linear layout manager whose vertical scrolling can be turned off and on at runtime; it starts
 * enabled.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class NoScrollLinerLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public NoScrollLinerLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(final boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // With the flag off vertical scrolling is refused; with it on, LinearLayoutManager's own
        // orientation check decides.
        return this.scrollEnabled && super.canScrollVertically();
    }
}
