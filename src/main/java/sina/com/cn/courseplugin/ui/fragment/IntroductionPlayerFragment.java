/*
 * Shows a course introduction on the player page. loadData binds the views and, when the hosting
 * PlayerCourseActivity has a non-null courseId, fetches the course detail through CourseApi. The
 * success callback fills in the title, summary, schedule, target users, planner name and two
 * images.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrezo.framework.ImageOptions;
import com.pelrezo.framework.network.volley.ApiCallback;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.ui.activity.PlayerCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.view.CenterTextView;

public class IntroductionPlayerFragment extends CourseBaseFragment {
    private CenterTextView titleView;
    private TextView plannerNameText;
    private TextView targetUserText;
    private TextView classTimeText;
    private TextView summaryText;
    private ImageView playImage;
    private ImageView avatarImage;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView typeTitleText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_introductionplayer;
    }

    @Override
    public void loadData() {
        initViews();
        // Only a null courseId skips the request; an empty string is still sent.
        if (((PlayerCourseActivity) getActivity()).courseId!=null){
            loadCourseDetail(((PlayerCourseActivity) getActivity()).courseId);
        }
    }

    private void initViews() {
        titleView = (CenterTextView) findViewInContent(R.id.indiction_title);
        plannerNameText = (TextView) findViewInContent(R.id.tv_name);
        targetUserText = (TextView) findViewInContent(R.id.tv_user_apply);
        classTimeText = (TextView) findViewInContent(R.id.tv_user_time);
        summaryText = (TextView) findViewInContent(R.id.tv_user_itr);
        avatarImage = (ImageView) findViewInContent(R.id.iv_avatar);
        playImage = (ImageView) findViewInContent(R.id.image_show_play);
        typeTitleText = (TextView) findViewInContent(R.id.tv_typetitle);
    }

    private void loadCourseDetail(String courseId) {
        CourseApi.getCourseDetail(courseId, IntroductionNoTimeFragment.class.getSimpleName(), new ApiCallback<InfinityModel>() {
            @Override
            public void onSuccess(InfinityModel date) {

                // A null body ends the callback silently, with no toast, unlike a failed request.
                if (date==null){
                    return;
                }
                showCourse(date);
            }

            @Override
            public void onFailure(int code, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showCourse(final InfinityModel date) {
        titleView.setText(date.getTitle());
        summaryText.setText(date.getSummary());
        // The type string picks the schedule row: "3" shows the total lesson count, "6" the
        // expected lessons per month, and any other type a date range.
        if ("3".equals(date.getType())) {
            classTimeText.setText(date.getClass_num() + "课时");
            typeTitleText.setText("总课时");
        } else if("6".equals(date.getType())){
            typeTitleText.setText("更新频率");
            classTimeText.setText(date.getExpect_class_num() + "课时/月");
        }else {
            typeTitleText.setText("更新时间");
            // Each date keeps its first ten characters with dashes turned into dots, so
            // "YYYY-MM-DD hh:mm" becomes "YYYY.MM.DD". The row reads start-end followed by the
            // monthly lesson count in brackets, so both dates need at least ten characters.
            classTimeText.setText(date.getStart_date().substring(0, 10).replace("-", ".") + "-" + date.getEnd_date().substring(0, 10).replace("-", ".") + "(" + date.getExpect_class_num() + "课时/月)");
        }


        targetUserText.setText(date.getTarget_user());
        if (date.getPlanner_info() != null) {
            plannerNameText.setText(date.getPlanner_info().getName());
        }
        // Images go through the shared ImageLoader instance, with course options for the summary
        // image and avatar options for the planner; a missing URL leaves the view untouched.
        if (date.getSummary_image() != null) {
            imageLoader.displayImage(date.getSummary_image(), playImage, ImageOptions.courseImageOptions);
        }
        if (date.getPlanner_info() != null) {
            if (date.getPlanner_info().getImage() != null) {
                imageLoader.displayImage(date.getPlanner_info().getImage(), avatarImage, ImageOptions.avatarImageOptions);
            }
        }
    }
}
