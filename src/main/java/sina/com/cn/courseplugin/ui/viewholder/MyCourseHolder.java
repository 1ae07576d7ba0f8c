/*
 * Binds one row of the user's own courses and handles taps on it. bind stores the item for the
 * click listener and fills the cover, title and status, then one of two labels. Type "6" items
 * show the renew view and an expiry label computed by comparing end_time with nowTime; other types
 * show a lesson count. Tapping a type "6" item with is_sub 0 opens MyDialogFragment, a hint dialog
 * closed by its button; any other item opens InfinityCourseActivity with course_id, type, title
 * and an empty video extra.
 */
package sina.com.cn.courseplugin.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.MyCourseModel;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;

public class MyCourseHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ImageView coverImage;
    private TextView titleText;
    private TextView timeText;
    private TextView classText;
    private TextView renewText;
    /**
     * Last item passed to bind; the click listener reads it when a tap happens.
     */
    private MyCourseModel.MyCourseItem course;
    public MyCourseHolder(View itemView, final Context context) {
        super(itemView);
        this.context = context;
        classText = (TextView) itemView.findViewById(R.id.lcs_tv_class);
        timeText = (TextView) itemView.findViewById(R.id.lcs_cuorsetime);
        titleText = (TextView) itemView.findViewById(R.id.course_title);
        coverImage = (ImageView) itemView.findViewById(R.id.lcs_coursephoto);
        renewText = (TextView) itemView.findViewById(R.id.tv_xufei);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 6 courses without a subscription only show the closed-course hint
                if ("6".equals(course.getType()) && course.getIs_sub()==0) {
                    // The context must be an instance of android.support.v7.app.AppCompatActivity, or this cast
                    // throws ClassCastException. The hint dialog is shown with the tag "course".
                    new MyDialogFragment().show(((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager(), "course");
                }else{
                    Intent intent = new Intent();
                    // Appending "" turns the id into a String extra whatever type getCourse_id
                    // returns, e.g. 42 becomes "42".
                    intent.putExtra("course_id", course.getCourse_id() + "");
                    intent.putExtra("type", course.getType());
                    intent.putExtra("title", course.getTitle());
                    intent.putExtra("video", "");
                    intent.setClass(context, InfinityCourseActivity.class);
                    MyCourseHolder.this.context.startActivity(intent);

                }

            }
        });
    }

    /**
     * nowTime is read only for type "6" items, where it is compared with end_time.
     */
    public void bind(MyCourseModel.MyCourseItem course,String nowTime){
        this.course = course;
        if (course != null) {
            LcsImageLoader.loadImage(coverImage, course.getImage(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
            if ("6".equals(course.getType())) {
                renewText.setVisibility(View.VISIBLE);
                titleText.setText(course.getTitle());
                timeText.setText(course.getStatus());
                String end_time = course.getEnd_time();
                // Both end_time and nowTime must match this pattern. A parse failure or null goes
                // to the catch, which clears classText so a recycled row shows no other expiry.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(end_time);
                    Date today = sdf.parse(nowTime);
                    // The comparison uses epoch milliseconds. An end_time even one second after
                    // nowTime shows the formatted end date plus " 到期"; the same second or earlier
                    // shows "已到期".
                    if (date.getTime() > today.getTime()) {
                        String time = TimeUtils.formatDate(course.getEnd_time());
                        classText.setText(time+""+" 到期");
                    } else {
                        classText.setText("已到期");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    classText.setText("");
                }
            } else {
                // Non-type-6 rows hide the renew view, which a recycled holder may still show from
                // a type "6" item.
                renewText.setVisibility(View.GONE);
                titleText.setText(course.getTitle());
                timeText.setText(course.getStatus());
                // A cnt of 0 shows "全课时"; any other count, e.g. 12, shows "12课时".
                if (course.getCnt() == 0) {
                    classText.setText("全课时");
                } else {
                    classText.setText(course.getCnt() + "课时");
                }
            }

        }
    }
    /**
     * Static nested class, so the fragment manager can recreate the dialog without an enclosing
     * holder instance.
     */
    public static class MyDialogFragment extends DialogFragment{
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.course_closed_hint, null);
            // A touch outside the dialog does not close it; the confirm button's dismiss closes
            // it.
            getDialog().setCanceledOnTouchOutside(false);
            view.findViewById(R.id.btn_course_closed_determine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }
    }
}
