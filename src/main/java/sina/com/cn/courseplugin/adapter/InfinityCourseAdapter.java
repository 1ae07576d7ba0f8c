/*
 * Lists the program items of an InfinityModel in a RecyclerView with a single row layout. Each row
 * shows the title and the update time, which is highlighted when it falls on the same day as
 * currentDate, plus a play, free-trial or lock icon taken from the item's update and is_buy flags
 * and its parsed price. A tap on an updated row pauses the host InfinityCourseActivity's player
 * and opens PlayerCourseActivity, either as a free trial (price 0 with sourceType "6", also
 * reported through RemoteServiceManager.clickAudition) or because the user bought the lesson and
 * passes the login check. Otherwise the tap shows a toast. updateData swaps the list and date.
 */
package sina.com.cn.courseplugin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.pelrezo.framework.util.TimeUtils;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.DialogHelper;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.activity.PlayerCourseActivity;

/**
 * describe: 无限回播课程adapter
 */

public class InfinityCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<InfinityModel.ProgramItem> courses;
    private InfinityModel model;
    /**
     * Only its first 10 characters are used, to decide whether an item was updated on the same
     * day.
     */
    private String currentDate;
    private String sourceType;
    /**
     * Cast to InfinityCourseActivity on click, so the adapter must be hosted by that activity.
     */
    private Activity activity;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCourseHolder is the only factory and always returns a
        // CourseViewHolder.
        bindViewHolder((CourseViewHolder) holder, position);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseHolder(parent, viewType);

    }
    public void updateData(List<InfinityModel.ProgramItem> data, String currentDate) {
        // A null list is ignored and the current one stays; any other list replaces it, also when
        // the model had no program list.
        if (data != null) {
            courses = data;
            this.currentDate = currentDate;
            notifyDataSetChanged();
        }
    }

    /**
     * model is dereferenced immediately, so it must be non-null; courses may still be null if the
     * model has no program list, and getItemCount then reports 0.
     */
    public InfinityCourseAdapter(Context context, Activity activity,InfinityModel model, String currentDate, String sourceType) {
        this.context = context;
        courses = model.getProgram();
        this.model = model;
        this.currentDate = currentDate;
        this.activity = activity;
        this.sourceType = sourceType;
    }

    public CourseViewHolder createCourseHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_have_time, parent, false);
        return new CourseViewHolder(view);
    }

    public void bindViewHolder(CourseViewHolder holder, final int position) {
        final InfinityModel.ProgramItem item = courses.get(position);
        // A null title leaves whatever text a recycled row already had.
        if (item.getTitle() != null) {
            holder.lcs_tv_title.setText(item.getTitle());
        }
        if (item.getUpdate() == 1) {
            if (null != item.getU_time()) {
                String date = TimeUtils.formatDate(item.getU_time());
                holder.lcs_tv_toptime.setText(date + "更新");
                // Both strings must be longer than 11 characters before their first 10 are
                // compared. A match shows the new badge and turns the time red #FF484A; a string
                // of 11 characters or fewer skips this, leaving the badge and colour from the
                // recycled row.
                if(null!=currentDate && null!=item.getU_time() && currentDate.length()>11&& item.getU_time().length()>11) {
                    if (currentDate.substring(0, 10).equals(item.getU_time().substring(0, 10))) {
                        holder.lcs_iv_topimg.setVisibility(View.VISIBLE);
                        holder.lcs_tv_toptime.setTextColor(Color.parseColor("#FF484A"));
                    } else {
                        holder.lcs_iv_topimg.setVisibility(View.GONE);
                        holder.lcs_tv_toptime.setTextColor(Color.parseColor("#333333"));
                    }
                    }
                    }
        } else {
                // Items not yet updated show 待更新 in grey #9b9b9b with the badge hidden.
                holder.lcs_tv_toptime.setText("待更新");
                holder.lcs_tv_toptime.setTextColor(Color.parseColor("#9b9b9b"));
                holder.lcs_iv_topimg.setVisibility(View.GONE);
            }
        //该课程是否已经购买
        double price = -1;
        // A null price throws NullPointerException and "" or "abc" throws NumberFormatException;
        // both are caught, so price stays -1 and never counts as free. A price of "0.00" parses to
        // 0.0 and counts as free.
        try {
            price = Double.parseDouble(item.getSubscription_price());
        } catch (Exception e) {
        }
        // A bought, released lesson is playable. An unbought, released lesson is either a free
        // trial or locked. Anything else hides the trial label, and hides the icon but keeps its
        // space.
        if (item.getIs_buy() == 1 && item.getUpdate()==1) {
                //不锁，可观看
            holder.lcs_iv_play.setVisibility(View.VISIBLE);
            holder.tv_course_try.setVisibility(View.GONE);
            holder.lcs_iv_play.setBackgroundResource(R.drawable.ic_child_play);
        } else if(item.getIs_buy()==0 && item.getUpdate()==1){
            if (!TextUtils.isEmpty(item.getSubscription_price())) {
                // A trial requires both a zero price and sourceType "6"; a zero price with any
                // other sourceType still shows the lock.
                if (price == 0 && ("6".equals(sourceType))) {
                    holder.lcs_iv_play.setVisibility(View.VISIBLE);
                    holder.lcs_iv_play.setBackgroundResource(R.drawable.try_learning);
                    holder.tv_course_try.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_course_try.setVisibility(View.GONE);
                    holder.lcs_iv_play.setVisibility(View.VISIBLE);
                    holder.lcs_iv_play.setBackgroundResource(R.drawable.ic_child_course_lock);
                }
            } else {
                    holder.tv_course_try.setVisibility(View.GONE);
                    holder.lcs_iv_play.setVisibility(View.VISIBLE);
                    holder.lcs_iv_play.setBackgroundResource(R.drawable.ic_child_course_lock);
                }
        }else{
            holder.lcs_iv_play.setVisibility(View.INVISIBLE);
            holder.tv_course_try.setVisibility(View.GONE);
        }

        // A final copy is needed so the anonymous click listener can read the parsed price.
        final double finalPrice = price;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on items whose update is not 1 do nothing.
                if(item.getUpdate()==1) {
                    // The trial path opens the player without the login check, then reports the
                    // audition with the planner's id and name when planner_info is present, or
                    // nulls otherwise.
                    if (finalPrice == 0 && ("6".equals(sourceType))) {
                        ((InfinityCourseActivity)(activity)).pausePlayer();
                        Intent intent = new Intent();
                        intent.putExtra("course_id", item.getCourse_id());
                        intent.putExtra("classID", item.getId());
                        intent.setClass(context, PlayerCourseActivity.class);
                        context.startActivity(intent);
                        if(model!=null){
                            RemoteServiceManager.getInstance().clickAudition(
                                    model.getPlanner_info() != null ? model.getPlanner_info().getP_uid() : null,
                                    model.getPlanner_info() != null ? model.getPlanner_info().getName() : null,
                                    model.getTitle(),
                                    item.getTitle()
                            );
                        }
                    } else {
                        // When isLoginError(-1001) returns true, the same toast appears whatever
                        // the purchase state is; otherwise only bought items open the player.
                        if (!LoginChecker.isLoginError(-1001)) {
                            if (item.getIs_buy() == 1) {
                                ((InfinityCourseActivity)(activity)).pausePlayer();
                                Intent intent = new Intent();
                                intent.putExtra("course_id", item.getCourse_id());
                                intent.putExtra("classID", item.getId());
                                intent.setClass(context, PlayerCourseActivity.class);
                                context.startActivity(intent);
                            } else {
                                DialogHelper.showToast(context, "学习后才能观看", R.drawable.box_icon_error);

                            }
                        } else {
                            DialogHelper.showToast(context, "学习后才能观看", R.drawable.box_icon_error);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows.
        return courses != null && courses.size() > 0 ? courses.size() : 0;
    }

    /**
     * Caches the row's views once at creation, so binding does no lookups.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        ImageView lcs_iv_topimg, lcs_iv_play;

        TextView lcs_tv_title, lcs_tv_toptime,tv_course_try;

        public CourseViewHolder(View itemView) {
            super(itemView);
            lcs_iv_topimg = (ImageView) itemView.findViewById(R.id.image_course_new);
            lcs_tv_title = (TextView) itemView.findViewById(R.id.tv_course_title);
            lcs_iv_play = (ImageView) itemView.findViewById(R.id.image_play);
            lcs_tv_toptime = (TextView) itemView.findViewById(R.id.tv_time);
            tv_course_try = (TextView) itemView.findViewById(R.id.tv_course_try);
        }

    }

}
