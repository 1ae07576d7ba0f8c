/*
 * RecyclerView adapter that shows header views, then the rows of an ItemDataSource, then footer
 * views. Headers take positions 0 to headerCount-1, data rows take the next getItemCount positions
 * and footers take the rest, and each method maps a position into one of these ranges. Each header
 * or footer view goes into a fresh FrameLayout holder and is reattached on bind, while data rows
 * are created and bound by the source at the position minus the header count. The constructor sets
 * up the layout manager once: a grid gets a span lookup that makes headers and footers full width,
 * and a staggered grid gets full-span params for them on bind.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends RecyclerView.Adapter {
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;

    // layout kind: 2 grid, 1 linear, 3 staggered grid, 0 other
    private int layoutKind;

    private ItemDataSource itemSource;

    /**
     * setLayoutManager installs the span lookup before itemSource is assigned; the lookup reads
     * itemSource only when the grid lays out, which comes later.
     */
    public HeaderFooterAdapter(RecyclerView.LayoutManager layoutManager, ItemDataSource itemSource) {
        setLayoutManager(layoutManager);
        this.itemSource = itemSource;
    }

    private void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // GridLayoutManager must be tested before LinearLayoutManager because it extends it; in
        // the other order a grid would get kind 1 and no span lookup.
        if (this.layoutManager instanceof GridLayoutManager) {
            layoutKind = 2;
            GridLayoutManager gridLayoutManager = (GridLayoutManager) this.layoutManager;
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        } else if (this.layoutManager instanceof LinearLayoutManager) {
            layoutKind = 1;
        } else if (this.layoutManager instanceof StaggeredGridLayoutManager) {
            layoutKind = 3;
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) this.layoutManager;
            // This gap strategy lets the staggered grid move items between spans to fill gaps.
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        } else {
            layoutKind = 0;
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Headers and footers take the whole row; a data item takes 1 span unless it implements
     * SpanSizeProvider. Example, 3-span grid and 1 header: position 0 gives 3, while position 2
     * maps to data index 1 and gives 1 or that item's getSpanSize.
     */
    public int getSpanSizeAt(int position) {
        int spanSize = 1;
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            spanSize = getDataSpanCount();
        } else {
            int realPosition = position - headerViews.size();

            if (itemSource.getItem(realPosition) instanceof SpanSizeProvider) {
                spanSize = ((SpanSizeProvider) itemSource.getItem(realPosition)).getSpanSize();
            }
        }
        return spanSize;
    }

    /**
     * Linear and other layout managers count as one span.
     */
    private int getDataSpanCount() {
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }

    /**
     * Field initializers run before the constructor body, so this lookup already exists when
     * setLayoutManager installs it.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getSpanSizeAt(position);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 7898 is the header view type, 7899 the footer view type
        if (viewType == 7898 || viewType == 7899) {
            // Each header or footer gets an empty container, filled on bind, so any of those views
            // can move between recycled holders.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new WrapperViewHolder(frameLayout);
        } else {
            holder = itemSource.createViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // Headers come first, so the header index equals the adapter position.
            View view = headerViews.get(position);
            bindWrapper((WrapperViewHolder) holder, view);
        } else if (isFooterPosition(position)) {
            // Example with 2 headers and 5 rows: position 8 gives footer index 8 - 5 - 2 = 1.
            View view = footerViews.get(position - itemSource.getItemCount() - headerViews.size());
            bindWrapper((WrapperViewHolder) holder, view);
        } else {
            itemSource.bindViewHolder(holder, position - headerViews.size());
        }
    }


    public void bindWrapper(WrapperViewHolder holder, View view) {
        // Only staggered grids need this; grids get their full width from the span lookup.
        if (layoutKind == 3) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
        }

        // A view may still sit in another holder's container from an earlier bind; it is detached
        // first because addView throws IllegalStateException for a view that has a parent.
        if (view.getParent() != null) {
            (((ViewGroup) view.getParent())).removeView(view);
        }

        // Clears whatever view a recycled holder showed before.
        holder.base.removeAllViews();
        holder.base.addView(view);
    }

    private boolean isHeaderPosition(int position) {
        return position < headerViews.size();
    }

    private boolean isFooterPosition(int position) {
        return position >= headerViews.size() + itemSource.getItemCount();
    }

    @Override
    public int getItemCount() {
        return itemSource.getItemCount() + headerViews.size() + footerViews.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 7898;
        }

        if (isFooterPosition(position)) {
            return 7899;
        }

        int viewType = itemSource.getItemViewType(position - getHeaderCount());

        // A data type equal to a reserved value would be given a wrapper holder in
        // onCreateViewHolder, so such types are rejected.
        if (viewType == 7898 || viewType == 7899) {
            throw new IllegalArgumentException("Item type cannot equal 7898 or 7899");
        }
        return viewType;
    }


    /**
     * A view already in the list is ignored. The notified position is the new last position: 1
     * header, 4 rows and now 2 footers give 1 + 4 + 2 - 1 = 6.
     */
    public void addFooter(View v) {
        if (!footerViews.contains(v)) {
            footerViews.add(v);
            notifyItemInserted(headerViews.size() + itemSource.getItemCount() + footerViews.size() - 1);
        }
    }

    public static class WrapperViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's itemView, already cast, so binding can swap its child.
         */
        FrameLayout base;

        public WrapperViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
        }
    }
}
