/*
 * Shows a course's replay chapters as an expandable list, with one group per Chapter and its
 * lessons from getClassX as children. Group rows show the chapter title and an up or down arrow
 * for the expanded state. Each child row shows the lesson title, its formatted update time, and
 * either a play or lock icon or a text label, chosen from the lesson's update and is_buy flags.
 * Both row kinds reuse convertView through a holder stored in the view's tag.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.pelrezo.framework.util.TimeUtils;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.InfinityModel;

/**
 * describe: 回播详情列表的适配器
 */

public class ExpandableCourseAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The list passed to the constructor is kept as is, not copied.
     */
    private List<InfinityModel.Chapter> groups;

    public ExpandableCourseAdapter(Context context, List<InfinityModel.Chapter> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose getClassX is null counts as having 0 lessons.
        return groups.get(groupPosition).getClassX() != null ? groups.get(groupPosition).getClassX().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // When getClassX is null, this returns a new empty Lesson instead of null.
        return groups.get(groupPosition).getClassX() != null ? groups.get(groupPosition).getClassX().get(childPosition) : new InfinityModel.Chapter.Lesson();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply positions, and child ids below are positions within their own
        // group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A fresh row is inflated and its views are cached in a holder tag only when there is no
        // view to recycle; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_group_item, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_title);
            holder.arrow = (ImageView) convertView.findViewById(R.id.ic_up_down);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // A chapter without lessons has no child 0 to ask for; its title still shows.
        if (getChildrenCount(groupPosition) == 0 || getChild(groupPosition, 0) != null) {
            // The arrow shows buy_menu_up when the group is expanded and buy_menu_down when it is
            // collapsed.
            if (isExpanded) {
                holder.arrow.setBackgroundResource(R.drawable.buy_menu_up);
            } else {
                holder.arrow.setBackgroundResource(R.drawable.buy_menu_down);
            }
            holder.groupName.setText(groups.get(groupPosition).getTitle());

        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_child_item, null);
            holder.childName = (TextView) convertView.findViewById(R.id.tv_child_title);
            holder.textTime = (TextView) convertView.findViewById(R.id.tv_child_time);
            holder.textPlay = (TextView) convertView.findViewById(R.id.tv_play);
            holder.imagePlay = (ImageView) convertView.findViewById(R.id.image_play);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // getClassX is dereferenced without a null check, which holds because getChildrenCount
        // reports 0 children when it is null, so no child row is requested.
        holder.childName.setText(groups.get(groupPosition).getClassX().get(childPosition).getTitle());

        // The update time goes through TimeUtils.formatDate with the 更新 suffix appended.
        holder.textTime.setText(TimeUtils.formatDate(groups.get(groupPosition).getClassX().get(childPosition).getU_time())+"更新");

        // update == 1 shows the icon, either play_child when is_buy is 1 or the lock otherwise;
        // any other update value shows the text label and hides the icon. Every branch sets both
        // visibilities, because a recycled row keeps whatever state it had before.
        if(1==groups.get(groupPosition).getClassX().get(childPosition).getUpdate())
        {
            if(groups.get(groupPosition).getClassX().get(childPosition).getIs_buy()==1)
            {
                holder.textPlay.setVisibility(View.GONE);
                holder.imagePlay.setVisibility(View.VISIBLE);
                holder.imagePlay.setBackgroundResource(R.drawable.play_child);
            }else {
                holder.textPlay.setVisibility(View.GONE);
                holder.imagePlay.setVisibility(View.VISIBLE);
                holder.imagePlay.setBackgroundResource(R.drawable.ic_child_course_lock);
            }
        }else
        {
            holder.textPlay.setVisibility(View.VISIBLE);
            holder.imagePlay.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, including locked and not-yet-updated lessons.
        return true;
    }

    class GroupViewHolder {
        public TextView groupName;
        public ImageView arrow;
    }

    class ChildViewHolder {
        public TextView childName;
        public TextView textPlay;
        public TextView textTime;
        public ImageView imagePlay;
    }
}
