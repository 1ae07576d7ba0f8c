/*
 * Shows CourseViewModel items from the base adapter's items list as rows inflated from
 * lcs_courselist_item. Each row is bound through CourseItemHolder with the current filter, the row
 * index and the source string given to the constructor.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.CourseViewModel;
import sina.com.cn.courseplugin.ui.baseCommon.BaseListAdapter;
import sina.com.cn.courseplugin.ui.viewholder.CourseItemHolder;

public class CourseListAdapter extends BaseListAdapter<CourseViewModel> {
    private Context context;
    private String filter;
    private String source;

    public CourseListAdapter(Context context, String source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    /**
     * Only stores the value, so rows that are already visible keep the old filter until they are
     * bound again.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public CourseViewModel getItem(int position) {
        return getCourse(position);
    }

    public CourseViewModel getCourse(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lcs_courselist_item, parent, false);
        return new CourseItemHolder(view,context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the final row is flagged true: with 5 items, position 4 gets true and positions 0
        // to 3 get false.
        if (position == items.size()-1) {
            ((CourseItemHolder) holder).bind(getCourse(position), filter, true,position,source);
        } else {
            ((CourseItemHolder) holder).bind(getCourse(position), filter, false,position,source);
        }

    }

}
