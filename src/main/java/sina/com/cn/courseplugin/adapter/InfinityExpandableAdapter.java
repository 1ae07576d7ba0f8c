/*
 * Drives a two-level expandable list where each InfinityModel.Chapter is a group and the lessons
 * from its getClassX() are its children. Group rows show the chapter title and an up or down arrow
 * that follows the expansion state. Child rows show the lesson title, its update time and a status
 * icon or label chosen from the lesson's update, purchase, price and playing fields. The id of the
 * last played lesson is read from shared preferences under "lastplay" at construction, and
 * setLastPlayId can replace it. Both row types reuse convertView, with a holder kept in its tag.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrezo.framework.util.TimeUtils;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;

/**
 *
 *主要适用于 无限遍历的二级列表
 *
 *
 */
public class InfinityExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;

    private List<InfinityModel.Chapter> groups;

    /**
     * Starts from the stored "lastplay" value, which defaults to an empty string when nothing was
     * saved, and is compared with each child's getId() to pick the "上次观看" row.
     */
    private String lastPlayId;

    public InfinityExpandableAdapter(Context context, List<InfinityModel.Chapter> groups) {
        this.context = context;
        this.groups = groups;
        lastPlayId = SharedPrefsHelper.getString(context,"lastplay","");


    }

    /**
     * Only replaces the field; the list must be redrawn, for example through notifyDataSetChanged,
     * before rows show the new marker.
     */
    public void setLastPlayId(String id){
        lastPlayId = id;
    }

    // 获取分组的个数
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    // 获取某个分组下子项的个数
    @Override
    public int getChildrenCount(int groupPosition) {

        // A chapter whose lesson list is null reports zero children, so no child view is ever
        // requested for it.
        return (groups.get(groupPosition).getClassX()!=null)?groups.get(groupPosition).getClassX().size():0;
    }

    // 获取分组
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    // 获取某个分组下的子项
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // When the chapter has no lesson list, this returns a fresh empty Lesson instead of null.
        return (groups.get(groupPosition).getClassX()!=null)?groups.get(groupPosition).getClassX().get(childPosition):new InfinityModel.Chapter.Lesson();
    }

    // 获取分组id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // 获取某个分组下子项的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the index within their group, so the same id repeats across groups.
        return childPosition;
    }

    // 分组和子项是否持有稳定的id, 就是说底层数据的改变会不会影响到它们
    @Override
    public boolean hasStableIds() {
        return true;
    }

    // 获取显示指定分组的视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupHolder;

        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            groupHolder = new GroupViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_group_item, null);

            groupHolder.groupName = convertView.findViewById(R.id.tv_group_title);
            groupHolder.arrow = convertView.findViewById(R.id.ic_up_down);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        if (isExpanded) {//ture is Expanded or false is not isExpanded
            groupHolder.arrow.setBackgroundResource(R.drawable.buy_menu_up);
        } else {
            groupHolder.arrow.setBackgroundResource(R.drawable.buy_menu_down);

        }
        groupHolder.groupName.setText(groups.get(groupPosition).getTitle());

        return convertView;
    }

    // 获取显示指定分组中的指定子项的视图
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_child_item2, null);

            holder.childName = convertView.findViewById(R.id.tv_child_title);
            holder.textTime = convertView.findViewById(R.id.tv_child_time);
            holder.textPlay= convertView.findViewById(R.id.tv_play);
            holder.imagePlay = convertView.findViewById(R.id.image_play);
            holder.lastplay = convertView.findViewById(R.id.last_play);
            holder.gifImageView = convertView.findViewById(R.id.play_gif);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Reading getClassX() directly is reached only when getChildrenCount returned more than
        // zero, so the list is non-null here.
        holder.childName.setText(groups.get(groupPosition).getClassX().get(childPosition).getTitle());
        //更新时间
        try {
            // A formatting failure is caught and printed, and the recycled view keeps whatever
            // time text it showed before.
            holder.textTime.setText(TimeUtils.formatDate(groups.get(groupPosition).getClassX().get(childPosition).getU_time())+"更新");

        } catch (Exception e) {
            e.printStackTrace();
        }



        // An update value of 1 marks a published lesson; any other value falls to the grey "待更新"
        // label branch below.
        if(1==groups.get(groupPosition).getClassX().get(childPosition).getUpdate()){//1 已更新
            // The -1.0 value stays when the price is missing or not a number, and it differs from
            // 0.0. An unbought lesson priced "0.00" parses to 0.0 and gets the try_learning icon,
            // while one priced "9.9" gets the lock icon.
            double subscription_price = -1.0;
            try {
                subscription_price = Double.valueOf(groups.get(groupPosition).getClassX().get(childPosition).getSubscription_price());
            } catch (Exception e) {
            }

            // A bought lesson always shows the play icon, whatever its price.
            if (1 == groups.get(groupPosition).getClassX().get(childPosition).getIs_buy()){
                holder.textPlay.setVisibility(View.GONE);
                holder.imagePlay.setVisibility(View.VISIBLE);
                holder.imagePlay.setBackgroundResource(R.drawable.play);
                holder.gifImageView.setVisibility(View.GONE);
                holder.lastplay.setVisibility(View.GONE);

            }else{
                if(subscription_price == 0.0){
                    holder.textPlay.setVisibility(View.GONE);
                    holder.imagePlay.setVisibility(View.VISIBLE);
                    holder.imagePlay.setBackgroundResource(R.drawable.try_learning);
                    holder.gifImageView.setVisibility(View.GONE);
                    holder.lastplay.setVisibility(View.GONE);

                }else{
                    holder.textPlay.setVisibility(View.GONE);
                    holder.imagePlay.setVisibility(View.VISIBLE);
                    holder.imagePlay.setBackgroundResource(R.drawable.ic_child_course_lock);
                    holder.gifImageView.setVisibility(View.GONE);
                    holder.lastplay.setVisibility(View.GONE);

                }
            }

            // These two cases override the icon chosen above. A lesson playing now gets the red
            // "正在播放" label and the animated GIF. Otherwise, a lesson matching lastPlayId gets the
            // grey "上次观看" label and the last-play marker. If neither matches, the icon chosen
            // above stays.
            if ("playnow".equals(groups.get(groupPosition).getClassX().get(childPosition).getPlaynow())){
                holder.lastplay.setVisibility(View.GONE);
                holder.textPlay.setVisibility(View.VISIBLE);
                holder.textPlay.setText("正在播放");
                holder.textPlay.setTextColor(context.getResources().getColor(R.color.lcs_red));
                holder.gifImageView.setVisibility(View.VISIBLE);
                holder.imagePlay.setVisibility(View.GONE);
                // The play_gif view's drawable is cast to GifDrawable. Seeking to frame 0 before
                // start makes the animation restart each time the row is bound.
                GifDrawable gifDrawable = (GifDrawable) holder.gifImageView.getDrawable();
                gifDrawable.seekToFrame(0);
                gifDrawable.start();
            }else if(groups.get(groupPosition).getClassX().get(childPosition).getId().equals(lastPlayId)){
                holder.lastplay.setVisibility(View.VISIBLE);
                holder.textPlay.setVisibility(View.VISIBLE);
                holder.textPlay.setText("上次观看");
                holder.textPlay.setTextColor(context.getResources().getColor(R.color.color_9C9C9C));
                holder.gifImageView.setVisibility(View.GONE);
                holder.imagePlay.setVisibility(View.GONE);
            }
        }else{//未更新
            // An unpublished lesson hides every icon and the GIF and shows only the pending label.
            holder.textPlay.setVisibility(View.VISIBLE);
            holder.textPlay.setText("待更新");
            holder.textPlay.setTextColor(context.getResources().getColor(R.color.color_9C9C9C));
            holder.lastplay.setVisibility(View.GONE);
            holder.gifImageView.setVisibility(View.GONE);
            holder.imagePlay.setVisibility(View.GONE);

        }

        return convertView;
    }

    // 指定位置上的子项是否可选
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true lets child taps reach the list's child click listener.
        return true;
    }

    /**
     * Caches the group row's views so findViewById runs once per inflated view.
     */
    class GroupViewHolder {
        public TextView groupName;
        public ImageView arrow;
    }

    /**
     * Caches the child row's views; the bind code switches the visibility of every one of them on
     * each pass.
     */
    class ChildViewHolder {
        public TextView childName;
        public TextView textPlay;
        public ImageView imagePlay;
        public ImageView lastplay;
        public GifImageView gifImageView;
        public TextView textTime;


    }

}
