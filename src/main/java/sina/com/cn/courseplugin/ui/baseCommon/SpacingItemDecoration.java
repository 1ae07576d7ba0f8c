/*
 * Item decoration that gives every child full spacing above and below and half spacing on the
 * right; on the left, only adapter position 0 gets full spacing and all others get half.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Halves use integer division, so odd values round down: a spacing of 7 gives 3.
        outRect.right = spacing / 2;
        outRect.bottom = spacing;
        outRect.top = spacing;

        // Example with spacing 10: left is 10 when parent.getChildAdapterPosition(view) is 0, otherwise 5; right is 5;
        // top and bottom are 10.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacing;
        } else {
            outRect.left = spacing / 2;
        }
    }
}
