/*
 * Lists related courses from an InfinityModel. Each row shows the course image, title and price,
 * the planner's avatar and name (the same for every row), and a status tag with a time line
 * derived from the course dates and the server time. Rows are read from the model's
 * getRelation_courses() at bind time. The item count comes from the list captured in setData, so
 * nothing shows until setData succeeds. Tapping a row opens InfinityCourseActivity for that course
 * and finishes the current activity.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;

/**
 *
 * 相关课程的 RecycleView adapter类
 *
 *
 */
public class RelationCourseAdapter extends RecyclerView.Adapter {
    private Context context;

    private InfinityModel infinityModel;
    private List<InfinityModel.RelationCourse> relationCourses;
    /**
     * Server time used as the reference when DateUtils decides whether a course is on sale,
     * running or finished.
     */
    private String sysTime;

    /**
     * Both arguments must be non-null; otherwise the call is ignored and the previous model, time
     * and count stay.
     */
    public void setData(InfinityModel infinityModel , String sysTime){
        if(infinityModel!=null && sysTime!=null){
            this.infinityModel = infinityModel;
            this.sysTime = sysTime;

            relationCourses = infinityModel.getRelation_courses();
            notifyDataSetChanged();

        }

    }

    /**
     * Stores the model but leaves relationCourses null, so getItemCount stays 0 until setData is
     * called.
     */
    public RelationCourseAdapter(Context context , InfinityModel infinityModel){
        this.context = context;
        this.infinityModel = infinityModel;
    }

    public RelationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lcs_toplist_item,parent,false);
        return new RelationViewHolder(view);
    }

    public void bindViewHolder(RelationViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Reads from the model's list rather than the captured relationCourses field.
        final InfinityModel.RelationCourse model = infinityModel.getRelation_courses().get(position);

        InfinityModel.PlannerInfo planner_info = infinityModel.getPlanner_info();

        // Each field is set only when present, so a null value leaves what the recycled row showed
        // before.
        if(model.getImage()!=null){
            LcsImageLoader.loadImage(holder.lcs_iv_topimg, model.getImage(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
        }

        if(model.getTitle()!=null){
            holder.lcs_tv_toptxt.setText(model.getTitle());
        }

        if(model.getSubscription_price()!=null){
            String subscription_price = model.getSubscription_price();
            // Only the exact string "0.00" is shown as free.
            if("0.00".equals(subscription_price)){
                holder.lcs_tv_topprice.setText("免费");
            }else{
                // Only the integer part is shown, e.g. "199.50" becomes "¥199" and "99" stays
                // "¥99".
                holder.lcs_tv_topprice.setText("¥"+subscription_price.replaceAll("\\..*",""));
            }

        }
        // Avatar and name come from the one planner in the model, so every row repeats them.
        if(planner_info!=null && planner_info.getImage()!=null){
            LcsImageLoader.loadCircleImage(holder.lcs_iv_topavter,planner_info.getImage(),LcsImageLoader.DefaultImageType.LCS_DEFAULT_CIRCLE_IMAGE_TYPE);
        }
        if(planner_info!=null && planner_info.getName()!=null){
            holder.lcs_tv_topname.setText(planner_info.getName());
        }

        if(model.getStart_date()!=null && model.getEnd_date()!=null){
            // Three statuses, "开课中", "已结课" and "--", show the last update time with " 更新". "预售中"
            // shows the start date with " 开讲". The tag image differs by status. Any other status
            // leaves the time text and tag as they were.
            String status = DateUtils.getCourseStatus(sysTime,model.getStart_date(),model.getEnd_date());
            if("开课中".equals(status)){
                String timeText = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(timeText+" 更新");
                holder.course_type.setImageResource(R.drawable.copentag);
            }else if("已结课".equals(status)){
                String timeText = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(timeText+" 更新");
                holder.course_type.setImageResource(R.drawable.covertag);
            }else if("预售中".equals(status)){
                String timeText = TimeUtils.formatDate(model.getStart_date());
                holder.lcs_tv_toptime.setText(timeText+" 开讲");
                holder.course_type.setImageResource(R.drawable.cselltag);
            }else if("--".equals(status)){
                String timeText = TimeUtils.formatUpdateTime(model.getLast_utime());
                holder.lcs_tv_toptime.setText(timeText+" 更新");
                holder.course_type.setImageResource(R.drawable.copentag);
            }
        }


        if(model.getType()!=null){
            // Types "3" and "6" hide the tag with INVISIBLE, so its space stays in the layout.
            if("3".equals(model.getType()) || "6".equals(model.getType())){
                holder.course_type.setVisibility(View.INVISIBLE);
            }else{
                holder.course_type.setVisibility(View.VISIBLE);
            }

        }

        // Starts the course page with course_id and type extras, then finishes the current screen;
        // the cast requires context to be an AppCompatActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("course_id",model.getId());
                intent.putExtra("type",model.getType());
                intent.setClass(context,InfinityCourseActivity.class);
                context.startActivity(intent);
                ((AppCompatActivity)context).finish();
            }
        });


    }

    /**
     * Caches the row's views once per inflated item.
     */
    public class RelationViewHolder extends RecyclerView.ViewHolder {
        ImageView lcs_iv_topimg;
        ImageView lcs_iv_topavter;
        ImageView course_type;
        TextView lcs_tv_toptxt;
        TextView lcs_tv_toptime;
        TextView lcs_tv_topname;
        TextView lcs_tv_topprice;

        public RelationViewHolder(View view) {
            super(view);
            lcs_iv_topimg = (ImageView) view.findViewById(R.id.lcs_iv_topimg);
            lcs_tv_toptxt = (TextView) view.findViewById(R.id.lcs_tv_toptxt);
            lcs_iv_topavter = (ImageView) view.findViewById(R.id.lcs_iv_topavter);
            lcs_tv_toptime = (TextView) view.findViewById(R.id.lcs_tv_toptime);
            lcs_tv_topname = (TextView) view.findViewById(R.id.lcs_tv_topname);
            lcs_tv_topprice = (TextView) view.findViewById(R.id.lcs_tv_topprice);
            course_type = (ImageView) view.findViewById(R.id.course_type);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RelationViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        // Before setData, or when the list is empty, this yields zero rows.
        return (relationCourses!=null && relationCourses.size()>0)?relationCourses.size():0;
    }
}
