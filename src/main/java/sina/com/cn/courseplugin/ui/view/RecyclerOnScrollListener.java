/*
 * On every scroll, checks whether the last attached child is the adapter's last item. The first
 * downward scroll that shows it calls onBottom. The atBottom flag resets once that item leaves
 * view, so scrolling away and back calls onBottom again.
 */
package sina.com.cn.courseplugin.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scroll listener for paged lists. Subclasses override onBottom, which runs once each time a
 * downward scroll brings the last row (the load-more footer) into view.
 */
public class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Set while the last row is in view, so one arrival at the bottom calls onBottom only once.
     */
    private boolean atBottom = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Forwards to the one-argument hook, so subclasses can react to state changes without the
        // RecyclerView.
        onScrollStateChanged(newState);
    }

    public void onScrollStateChanged(int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int childCount = recyclerView.getChildCount();
        // With no child laid out or no adapter, there is no position to compare.
        if (childCount == 0 || recyclerView.getAdapter() == null) {
            return;
        }
        View lastChild = recyclerView.getChildAt(childCount - 1);
        // The last child in layout order is taken as the lowest row, and its adapter position is
        // compared with the last index.
        boolean lastShown = recyclerView.getChildAdapterPosition(lastChild) == recyclerView.getAdapter().getItemCount() - 1;
        // Only a downward scroll counts, so the first layout of a short list does not load more.
        if (lastShown && !atBottom && dy > 0) {
            atBottom = true;
            onBottom();
        } else if (!lastShown) {
            atBottom = false;
        }
    }

    public void onBottom() {
    }
}
