/*
 * Grid layout manager whose vertical scrolling can be turned off and on at runtime; it starts
 * enabled.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class NoScrollGradLayoutManger extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public NoScrollGradLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(final boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // With the flag off vertical scrolling is refused; with it on, GridLayoutManager's own
        // orientation check decides.
        return this.scrollEnabled && super.canScrollVertically();
    }
}
