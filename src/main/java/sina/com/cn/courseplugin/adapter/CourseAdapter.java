/*
 * Shows recommended courses as rows and opens a course screen when a row is tapped. The list and a
 * current-time string are swapped in together by updateCourses, which redraws every row. For each
 * row, bindTopItem fills in the cover, title, price, planner avatar and name. It also passes
 * currentTime with the start and end dates to DateUtils to pick a status, which sets the time line
 * and the tag image. Each tap starts InfinityCourseActivity and reports the click, including the
 * row index, through RemoteServiceManager.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.util.DateUtils;
import com.pelrezo.framework.util.TimeUtils;

import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.CourseRemmmoundModel;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;

public class CourseAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference on each accepted update, not copied, so later changes the caller makes
     * to the list show up on the next bind.
     */
    private List<CourseRemmmoundModel> courses;
    private Context context;
    /**
     * Stays null until the first accepted updateCourses call; it is given to
     * DateUtils.getCourseStatus as the moment to compare each course's dates against.
     */
    private String currentTime;

    public CourseAdapter(Context context, List<CourseRemmmoundModel> courses ) {
        this.context = context;
        this.courses = courses;
    }

    /**
     * Both arguments must be non-null; if either is null, nothing changes and no redraw happens,
     * so the list and time are always replaced together.
     */
    public void updateCourses(List<CourseRemmmoundModel> courses, String currentTime ) {
        if(courses != null && currentTime != null){
            this.courses = courses;
            this.currentTime = currentTime;
            notifyDataSetChanged();
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter has only one row layout, so viewType is ignored.
        return createTopViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from createTopViewHolder, so the cast to TopListViewHolder matches.
        bindTopItem((TopListViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows, so a RecyclerView attached before any data arrives
        // shows nothing.
        return courses != null && courses.size() > 0 ? courses.size() : 0;
    }

    public TopListViewHolder createTopViewHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(context).inflate(R.layout.lcs_toplist_item, parent, false);
        return new TopListViewHolder(view);
    }
    /**
     * position is final because the click listener later reports it as the row index.
     */
    public void bindTopItem(TopListViewHolder holder,final int position){
        holder.itemView.setTag(position);
        final CourseRemmmoundModel model = courses.get(position);
        // Each field whose value is null skips its setter, so that view keeps what was last bound
        // into it.
        if(model.getImage() != null){
            LcsImageLoader.loadImage(holder.lcs_iv_topimg, model.getImage(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
        }
        if(model.getTitle() != null){
            holder.lcs_tv_toptxt.setText(model.getTitle());
        }
        if(model.getSubscription_price() != null){
            String subscription_price = model.getSubscription_price();
            // Exactly "0.00" shows the free label. Other prices drop everything from the first
            // '.', so "199.90" shows "¥199"; a price without '.' shows whole, so "99" shows "¥99".
            if("0.00".equals(subscription_price)){
                holder.lcs_tv_topprice.setText("免费");
            }else{
                holder.lcs_tv_topprice.setText("¥"+subscription_price.replaceAll("\\..*", ""));
            }
        }
        if(model.getPlanner_info() != null){
            if(model.getPlanner_info().getImage()!= null){
                LcsImageLoader.loadUserCircleImage(holder.lcs_iv_topavter, model.getPlanner_info().getImage());
            }

        }
        if(model.getPlanner_info() != null){
            if(model.getPlanner_info().getName() != null){
                holder.lcs_tv_topname.setText(model.getPlanner_info().getName());
            }
        }
        // Both dates are needed to get a status. "开课中", "已结课" and "--" show the last update time
        // followed by " 更新". "预售中" shows the formatted start date followed by " 开讲". "--" uses the
        // same tag image as "开课中". Any other status string sets neither the text nor the image.
        if(model.getStart_date() != null && model.getEnd_date() != null){
            String tag = DateUtils.getCourseStatus(currentTime,model.getStart_date(),model.getEnd_date());
            if("开课中".equals(tag)){
                String time = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(time+" 更新");
                holder.course_type.setImageResource(R.drawable.copentag);
            } else if("已结课".equals(tag)){
                String time = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(time+" 更新");
                holder.course_type.setImageResource(R.drawable.covertag);
            } else if("预售中".equals(tag)){
                String time = TimeUtils.formatDate(model.getStart_date());
                holder.lcs_tv_toptime.setText(time+" 开讲");
                holder.course_type.setImageResource(R.drawable.cselltag);
            } else if("--".equals(tag)){
                String time = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(time+" 更新");
                holder.course_type.setImageResource(R.drawable.copentag);
            }
        }
        // Types "3" and "6" hide the tag image with INVISIBLE, so it still takes up its space in
        // the layout; every other non-null type shows it.
        if(model.getType() != null){
            if("3".equals(model.getType()) || "6".equals(model.getType())){
                holder.course_type.setVisibility(View.INVISIBLE);
            }else{
                holder.course_type.setVisibility(View.VISIBLE);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("course_id", model.getCourse_id());
                intent.putExtra("type", model.getType());
                // The "tag" extra is always the fixed string "全部", whatever the row's status is.
                intent.putExtra("tag", "全部");
                intent.setClass(context, InfinityCourseActivity.class);
                context.startActivity(intent);
                // Writes the current user id to the log at error level before reporting the click.
                Log.e("uid====>", RemoteServiceManager.getInstance().getUId());
                // The row index is reported as a string, e.g. 2 becomes "2". Without planner_info
                // the planner id and name are reported as null.
                RemoteServiceManager.getInstance().clickRecommendCourse(model.getPlanner_info() != null ? model.getPlanner_info().getP_uid() : null,model.getPlanner_info() != null ? model.getPlanner_info().getName() : null,model.getTitle(),""+position);
            }
        });

    }

    /**
     * An inner holder that looks up the row's child views once, so binding only sets values on
     * them.
     */
    public class TopListViewHolder extends RecyclerView.ViewHolder {

        ImageView lcs_iv_topimg;
        TextView lcs_tv_toptxt;
        ImageView lcs_iv_topavter;
        TextView lcs_tv_toptime;
        TextView lcs_tv_topname;
        TextView lcs_tv_topprice;
        ImageView course_type;

        public TopListViewHolder(View itemView) {

            super(itemView);

            lcs_iv_topimg = (ImageView) itemView.findViewById(R.id.lcs_iv_topimg);
            lcs_tv_toptxt = (TextView) itemView.findViewById(R.id.lcs_tv_toptxt);
            lcs_iv_topavter = (ImageView) itemView.findViewById(R.id.lcs_iv_topavter);
            lcs_tv_toptime = (TextView) itemView.findViewById(R.id.lcs_tv_toptime);
            lcs_tv_topname = (TextView) itemView.findViewById(R.id.lcs_tv_topname);
            lcs_tv_topprice = (TextView) itemView.findViewById(R.id.lcs_tv_topprice);
            course_type = (ImageView) itemView.findViewById(R.id.course_type);

        }
    }

}
