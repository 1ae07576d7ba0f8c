/*
 * Fills the introduction page of a course with no fixed schedule from one course-detail request,
 * and keeps its follow button in step with the server. loadData binds the views. If the hosting
 * InfinityCourseActivity has a non-empty courseId, it then fetches the detail through CourseApi.
 * showCourse spreads the result over the planner rows, tags, related courses and images, and hands
 * the title, price, video and other fields back to the activity. attentionStatus is shared by the
 * first render, the click handler and the follow callback, so each click sends the opposite of the
 * current state. An EventBus subscription reloads the detail when a matching ResultCode arrives.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.ResultCode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.RelationCourseAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.baseCommon.SpacingItemDecoration;

/**
 * 无固定时间课程
 *
 */
public class IntroductionNoTimeFragment extends CourseBaseFragment {
    private LinearLayout tagLayout;
    private TextView nickNameText;
    private TextView organizationText;
    private TextView userItrText;
    private TextView sisterSayText;
    private TextView userTimeText;
    private TextView userApplyText;
    private ImageView playImage;
    private ImageView avatarImage;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Button attentionButton;
    /**
     * 1 means the planner is followed; any other value counts as not followed, both when the
     * button is drawn and when a click chooses between "del" and "add".
     */
    private int attentionStatus = 0;
    /**
     * Empty model given to the adapter when it is built; real data reaches the adapter later
     * through setData in showRelationCourses.
     */
    private InfinityModel infinityModel = new InfinityModel();
    private LinearLayout sisterSayLayout;
    private View sisterSayLine;
    private NestedScrollView scrollView;
    private RecyclerView relatedCourseList;
    private RelationCourseAdapter relatedCourseAdapter;
    private LinearLayout relatedCourseLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_introduction;
    }

    @Override
    public void loadData() {
        // Views are bound before the request starts because the callbacks write straight into
        // them.
        initViews();
        // An empty courseId skips both the loading indicator and the request, so the page stays
        // unfilled.
        if (!(((InfinityCourseActivity) getActivity()).courseId.equals(""))) {
            showLoading();
            loadCourseDetail(((InfinityCourseActivity) getActivity()).courseId);
        }
        // Paired with the unregister in onDestroy; between the two, onMessageEvent can trigger a
        // reload.
        EventBus.getDefault().register(this);
        initEvents();
    }

    private void initViews() {
        tagLayout = (LinearLayout) findViewInContent(R.id.lin_course_tag);
        nickNameText = (TextView) findViewInContent(R.id.tv_nick_name);
        organizationText = (TextView) findViewInContent(R.id.tv_user_organization);
        userItrText = (TextView) findViewInContent(R.id.tv_user_itr);
        sisterSayText = (TextView) findViewInContent(R.id.tv_sister_say);
        userTimeText = (TextView) findViewInContent(R.id.tv_user_time);
        userApplyText = (TextView) findViewInContent(R.id.tv_user_apply);
        playImage = (ImageView) findViewInContent(R.id.image_show_play);
        avatarImage = (ImageView) findViewInContent(R.id.iv_avatar);
        attentionButton = (Button) findViewInContent(R.id.btn_attention);
        sisterSayLayout = (LinearLayout) findViewInContent(R.id.lin_sister_say);
        sisterSayLine = findViewInContent(R.id.view_sister_lin);
        scrollView = (NestedScrollView) findViewInContent(R.id.nestedScrollView);

        relatedCourseList = (RecyclerView) findViewInContent(R.id.rv_related_course);
        relatedCourseLayout = (LinearLayout) findViewInContent(R.id.releation_course_layout);
        // A grid with a single row, so related courses scroll sideways.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        relatedCourseList.setLayoutManager(manager);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(20);
        relatedCourseAdapter = new RelationCourseAdapter(getContext(), infinityModel);
        relatedCourseList.addItemDecoration(itemDecoration);
        relatedCourseList.setAdapter(relatedCourseAdapter);
    }

    /**
     * Hides the whole related-course section when the list is null or empty. The adapter only
     * receives data when there is something to show.
     */
    private void showRelationCourses(InfinityModel model, String sysTime) {
        if (model.getRelation_courses() != null && model.getRelation_courses().size() > 0) {
            relatedCourseLayout.setVisibility(View.VISIBLE);
            relatedCourseAdapter.setData(model, sysTime);
        } else {
            relatedCourseLayout.setVisibility(View.GONE);
        }
    }

    private void showTags(List<String> list) {
        if (list != null && list.size() > 0) {
            // Old tags are cleared only when a new non-empty list arrives; a null or empty list
            // leaves the tags already shown.
            tagLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                // One inflated item_tag view per string, added in list order, so three tags give
                // three children.
                View view = View.inflate(getContext(), R.layout.item_tag, null);
                TextView text = (TextView) view.findViewById(R.id.tv_course_tag);
                text.setText(list.get(i));
                tagLayout.addView(view);
            }
        }
    }

    private void loadCourseDetail(String courseId) {
        CourseApi.getCourseDetail(courseId, IntroductionNoTimeFragment.class.getSimpleName(), new ApiCallback<InfinityModel>() {
            @Override
            public void onSuccess(InfinityModel date) {
                // Loading is dismissed before the null check so the indicator also goes away when
                // no course comes back.
                dismissLoading();
                // A null body gets a short toast and returns, leaving the page as it was.
                if (date == null) {
                    if (getContext() != null){
                        Toast.makeText(getContext(), "课程已下架", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Once detached there is no page left to fill.
                if (getActivity() != null) {
                    showCourse(date);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                // An exception from the toast or from dismissLoading is caught and only printed.
                try {
                    if (null != getContext()) {
                        Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                    }
                    dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCourse(final InfinityModel date) {
        // A course without planner info counts as not followed and leaves the planner rows empty.
        attentionStatus = date.getPlanner_info() == null ? 0 : date.getPlanner_info().getIs_attention();
        // After the tags, the activity gets the video, the model and the header fields; with no
        // planner, updateCourseState receives a null name.
        showTags(date.getTags());
        ((InfinityCourseActivity) getActivity()).playVideo(date.getVideo());
        ((InfinityCourseActivity) getActivity()).setCourseModel(date);
        ((InfinityCourseActivity) getActivity()).updateCourseState(date.getTitle(), date.getSubscription_price(), date.getIs_buy(), date.getIs_comment(), date.getVideo(), date.getImage(), date.getSummary(), date.getPlanner_info() == null ? null : date.getPlanner_info().getName(), date.getType());

        showRelationCourses(date, date.getSys_time());

        if (date.getPlanner_info() != null) {
            nickNameText.setText(date.getPlanner_info().getName());
            // Company and position are joined by four spaces, so company "A" and position "B" give
            // "A    B".
            organizationText.setText(date.getPlanner_info().getCompany() + "    " + date.getPlanner_info().getPosition());
        }
        userItrText.setText(date.getSummary());
        // With no recommendation text, the recommendation block and its divider line are hidden
        // rather than shown empty.
        if (date.getRecommend() != null && !date.getRecommend().isEmpty()) {
            sisterSayText.setText(date.getRecommend());
        } else {
            sisterSayLayout.setVisibility(View.GONE);
            sisterSayLine.setVisibility(View.GONE);
        }

        userApplyText.setText(date.getTarget_user());
        // Lesson count plus a fixed unit suffix, so 12 becomes "12课时".
        userTimeText.setText(date.getExpect_class_num() + "课时");

        // The summary image loads at original size; without one, the image view is removed from
        // the layout.
        if (date.getSummary_image() != null) {
            LcsImageLoader.loadImageOriginal(playImage, date.getSummary_image(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
        } else {
            playImage.setVisibility(View.GONE);
        }
        if (date.getPlanner_info() != null) {
            if (date.getPlanner_info().getImage() != null) {
                LcsImageLoader.loadUserCircleImage(avatarImage, date.getPlanner_info().getImage());
            }
        }
        // The button's look comes from attentionStatus: grey with the followed label for 1, red
        // with the follow label otherwise. updateAttention uses the same two pairs.
        if (attentionStatus == 1) {
            attentionButton.setText("已关注");
            attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_hui_defa);
        } else {
            attentionButton.setText("关注");
            attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_red_defa);
        }

        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow request goes out only when LoginChecker.checkLogin returns false;
                // attentionStatus then picks "del" for followed and "add" otherwise.
                if (!LoginChecker.checkLogin(getActivity())) {
                    if (attentionStatus == 1) {
                        updateAttention(date.getP_uid(), "del");
                    } else {
                        updateAttention(date.getP_uid(), "add");
                    }
                }

            }
        });

        // The avatar and the nickname both open the personal home for the same p_uid.
        avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openPersonalHome(date.getP_uid());
            }
        });
        nickNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openPersonalHome(date.getP_uid());
            }
        });
    }

    /**
     * Sends opt for planner pid. Only a successful reply flips the button and attentionStatus, so
     * a failed request leaves both unchanged and shows the response text instead.
     */
    private void updateAttention(String pid, final String opt) {
        CourseApi.getUserPlanner(IntroductionNoTimeFragment.class.getSimpleName(), opt, pid, new ApiCallback<String>() {
            @Override
            public void onSuccess(String date) {
                if (opt.equals("add")) {
                    attentionButton.setText("已关注");
                    attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_hui_defa);
                    attentionStatus = 1;
                } else {
                    attentionButton.setText("关注");
                    attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_red_defa);
                    attentionStatus = 0;
                }
            }

            @Override
            public void onFailure(int code, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCode event) {
        // Only code 4353 is handled; it refetches the detail without showing the loading
        // indicator, and any other code is ignored.
        switch (event.getCode()) {
            // 重新加载课程详情
            case 4353:
                if (!(((InfinityCourseActivity) getActivity()).courseId.equals(""))) {
                    loadCourseDetail(((InfinityCourseActivity) getActivity()).courseId);
                }
                break;
        }
    }

    private void initEvents() {
    }
}
