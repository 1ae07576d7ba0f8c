/*
 * Binds one course row in a RecyclerView and opens that course when the row is tapped. bind stores
 * the course, list position and tag in fields, then fills the cover, price, schedule text, status
 * icon, dividers, title and author. The click listener set up in the constructor reads those
 * fields only at click time, so it always acts on the latest bind. A tap starts
 * InfinityCourseActivity with course_id, type and tag extras, and reports the click through
 * RemoteServiceManager with the planner's uid and name, title, position and tag.
 */
package sina.com.cn.courseplugin.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.util.DateUtils;
import com.pelrezo.framework.util.TimeUtils;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.CourseViewModel;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;

public class CourseItemHolder extends RecyclerView.ViewHolder {
    private ImageView coverImage;
    private TextView priceText;
    private TextView timeText;
    private TextView titleText;
    private TextView authorText;
    private ImageView typeImage;
    private Context context;
    private CourseViewModel course;
    private View bottomLine;
    private View shortLine;
    /**
     * tag and position are written only by bind and read only by the click listener, which passes
     * them on in the intent and the analytics call.
     */
    private String tag;
    private int position;

    public CourseItemHolder(final View itemView, final Context context) {
        super(itemView);
        this.context = context;
        coverImage = (ImageView) itemView.findViewById(R.id.lcs_coursephoto);
        priceText = (TextView) itemView.findViewById(R.id.lcs_courseprice);
        timeText = (TextView) itemView.findViewById(R.id.lcs_cuorsetime);
        titleText = (TextView) itemView.findViewById(R.id.course_title);
        typeImage = (ImageView) itemView.findViewById(R.id.coursetype);
        authorText = (TextView) itemView.findViewById(R.id.lcs_tv_avtor);
        shortLine = itemView.findViewById(R.id.short_line);
        bottomLine = itemView.findViewById(R.id.bottom_line);
        // One listener per holder; it is not replaced on rebind, so it reads course, tag and
        // position as they stand when the tap happens.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("course_id", course.getCourse_id());
                intent.putExtra("type", course.getType());
                intent.putExtra("tag", tag);
                intent.setClass(CourseItemHolder.this.context, InfinityCourseActivity.class);
                CourseItemHolder.this.context.startActivity(intent);
                // position is sent as a string, e.g. pos 3 becomes "3". Planner uid and name go as
                // null when planner_info is missing.
                RemoteServiceManager.getInstance().clickAnalyzeCourse(course.getPlanner_info() != null ? course.getPlanner_info().getP_uid() : null, course.getPlanner_info() != null ? course.getPlanner_info().getName() : null, course.getTitle(), position+"", tag);
            }
        });

    }

    public void bind(CourseViewModel course,String nowTime,boolean isLast,int pos,String tag){
        this.course = course;
        this.position = pos;
        this.tag = tag;
        if (course != null) {
            LcsImageLoader.loadImage(coverImage, course.getImage(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
            String price = course.getSubscription_price();
            // Only the exact string "0.00" counts as free. Any other price must be non-null; it is
            // cut at the first '.', e.g. "199.00" gives "¥199" and "9.90" gives "¥9", and "99"
            // stays "¥99".
            if ("0.00".equals(price)) {
                priceText.setText("免费");
            } else {
                priceText.setText("¥" + price.replaceAll("\\..*", ""));
            }
            // The time text and status icon change only when both dates are present; otherwise
            // they keep whatever an earlier bind of this holder set.
            if (course.getStart_date() != null && course.getEnd_date() != null) {
                // The label from getCourseStatus picks the line: "开课中", "已结课" and "--" show the
                // formatted last_utime plus " 更新", while "预售中" shows the formatted start date plus
                // " 开讲". "--" reuses the same icon as "开课中". Any other label leaves the text and
                // icon unchanged.
                String state = DateUtils.getCourseStatus(nowTime, course.getStart_date(), course.getEnd_date());
                if ("开课中".equals(state)) {
                    String lastUpTime = TimeUtils.formatUpdateTime(course.getLast_utime());
                    timeText.setText(lastUpTime + " 更新");
                    typeImage.setImageResource(R.drawable.course_opentag);
                } else if ("已结课".equals(state)) {
                    String lastUpTime = TimeUtils.formatUpdateTime(course.getLast_utime());
                    timeText.setText(lastUpTime + " 更新");
                    typeImage.setImageResource(R.drawable.course_overtag);
                } else if ("预售中".equals(state)) {
                    String startTime = TimeUtils.formatDate(course.getStart_date());
                    timeText.setText(startTime + " 开讲");
                    typeImage.setImageResource(R.drawable.course_selltag);
                } else if ("--".equals(state)) {
                    String lastUpTime = TimeUtils.formatUpdateTime(course.getLast_utime());
                    timeText.setText(lastUpTime + " 更新");
                    typeImage.setImageResource(R.drawable.course_opentag);
                }
            }

            // Types "3" and "6" hide the status icon with INVISIBLE, so it keeps its layout space.
            // A null type leaves the visibility from the previous bind.
            if (course.getType()!=null){
                if ("3".equals(course.getType())||"6".equals(course.getType())){
                    typeImage.setVisibility(View.INVISIBLE);
                }else{
                    typeImage.setVisibility(View.VISIBLE);
                }
            }

            // Both dividers are set on every bind so that a recycled holder drops the state from
            // its previous position.
            if (isLast){
                bottomLine.setVisibility(View.VISIBLE);
                shortLine.setVisibility(View.GONE);
            }else{
                bottomLine.setVisibility(View.GONE);
                shortLine.setVisibility(View.VISIBLE);
            }
            titleText.setText(course.getTitle());
            // Without planner_info the author is left empty.
            authorText.setText(course.getPlanner_info() != null ? course.getPlanner_info().getName() : "");
        }
    }

}
