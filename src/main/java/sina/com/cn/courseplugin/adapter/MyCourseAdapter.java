/*
 * Binds "my course" items into rows built from item_my_course, with the list and the inflater
 * supplied by BaseListAdapter. Each bind passes the item and the current filter key to
 * MyCourseHolder.bind.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.MyCourseModel;
import sina.com.cn.courseplugin.ui.baseCommon.BaseListAdapter;
import sina.com.cn.courseplugin.ui.viewholder.MyCourseHolder;

/**
 * Rows come from items in BaseListAdapter and are cast to MyCourseItem, so any other element
 * type fails in getCourse.
 */
public class MyCourseAdapter extends BaseListAdapter {

    /**
     * Read on each bind; setting it does not redraw anything by itself, so rows already on screen
     * keep the old key until they are bound again.
     */
    private String filterKey;
    private Context context;
    public MyCourseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public MyCourseModel.MyCourseItem getCourse(int i) {
        return (MyCourseModel.MyCourseItem) items.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getCourse(i);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        View convertView = inflater.inflate(R.layout.item_my_course, parent, false);
        return new MyCourseHolder(convertView , context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyCourseHolder) holder).bind(getCourse(position) , filterKey);
    }
}
