/*
 * Shows a course's detail page inside InfinityCourseActivity. loadData binds the views, reads the
 * host's courseId and fetches the detail through CourseApi. showCourseDetail then fills tags,
 * planner info, schedule, catalogue, related courses and the follow button, and also pushes video,
 * title, price and comment count to the host. attentionState is shared by that rendering, the
 * follow button's click listener and updateAttention's callback. An EventBus registration made in
 * loadData and removed in onDestroy lets a ResultCode event with code 4353 refetch the detail.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.ResultCode;
import com.pelrezo.framework.util.DateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.InfinityCourseAdapter;
import sina.com.cn.courseplugin.adapter.RelationCourseAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.baseCommon.SpacingItemDecoration;

/**
 * 课程详情页面
 */
public class IntroductionHaveTimeFragment extends CourseBaseFragment {
    /**
     * Empty model handed to RelationCourseAdapter in bindViews; real data arrives through setData
     * in showRelatedCourses.
     */
    private InfinityModel courseModel = new InfinityModel();
    //标签
    private LinearLayout tagLayout;
    //相关课程
    private RecyclerView relatedList;
    //等待更新
    private TextView nothingText;
    //大V昵称
    private TextView nickName;
    //签名
    private TextView position;
    //适用人群
    private TextView targetUser;
    //课程情况
    private TextView time;
    //变标题
    private TextView exceptTitle;
    //机构
    private TextView organization;
    //图片
    private ImageView playImage;
    //头像
    private ImageView avatar;
    //课程目录
    private RecyclerView courseList;
    //关注
    private Button attentionButton;
    //课程状态
    private TextView buyTag;
    //姐姐说
    private LinearLayout sisterSayLayout;
    private TextView sisterSayText;
    //姐姐说下面的线
    private View sisterSayLine;
    //相关课程
    private RelationCourseAdapter relatedAdapter;
    private LinearLayout relatedLayout;
    private NestedScrollView scrollView;

    /**
     * 1 when the user follows the planner, 0 otherwise; read by the follow button's click listener
     * and rewritten by updateAttention on success.
     */
    private int attentionState = 0;
    /**
     * Kept as a field and added to courseList once in bindViews; relatedList gets its own
     * instance.
     */
    private SpacingItemDecoration spaceDecoration = new SpacingItemDecoration(20);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_introduction_have_time;
    }


    @Override
    public void loadData() {

            bindViews();
            // Here and in onMessageEvent the host is cast to InfinityCourseActivity, so the
            // fragment works only inside that activity; an empty courseId skips both the request
            // and the loading indicator.
            if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
                showLoading();
                loadCourseDetail(((InfinityCourseActivity) getActivity()).courseId);
            }
            // Paired with unregister in onDestroy; from here on, onMessageEvent can refetch the
            // detail.
            EventBus.getDefault().register(IntroductionHaveTimeFragment.this);
            setupEmpty();

    }

    private void bindViews() {
        tagLayout = (LinearLayout)findViewInContent(R.id.lin_course_tag);
        nickName = (TextView)findViewInContent(R.id.tv_nick_name);
        organization = (TextView)findViewInContent(R.id.tv_user_organization);
        position = (TextView)findViewInContent(R.id.tv_user_itr);
        time = (TextView)findViewInContent(R.id.tv_user_time);
        exceptTitle = (TextView)findViewInContent(R.id.tv_course_except_tile);
        targetUser = (TextView)findViewInContent(R.id.tv_user_apply);
        playImage = (ImageView)findViewInContent(R.id.image_show_play);
        avatar = (ImageView)findViewInContent(R.id.iv_avatar);
        nothingText = (TextView)findViewInContent(R.id.tv_nothing);
        sisterSayText = (TextView)findViewInContent(R.id.tv_sister_say);
        courseList = (RecyclerView)findViewInContent(R.id.list_course);

        attentionButton = (Button)findViewInContent(R.id.btn_attention);
        buyTag = (TextView)findViewInContent(R.id.tv_is_buy);
        sisterSayLayout = (LinearLayout)findViewInContent(R.id.lin_sister_say);
        sisterSayLine = findViewInContent(R.id.view_sister_lin);
        scrollView = (NestedScrollView) findViewInContent(R.id.nestedScrollView);
        //相关课程
        relatedList = (RecyclerView)findViewInContent(R.id.rv_related_course);
        relatedLayout = (LinearLayout) findViewInContent(R.id.releation_course_layout);
        //课程目录
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        // One horizontal row for the catalogue, with nested scrolling off and a fixed size; its
        // adapter is attached later in showCourseDetail.
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        courseList.setLayoutManager(manager);
        courseList.setNestedScrollingEnabled(false);
        courseList.setHasFixedSize(true);

        courseList.addItemDecoration(spaceDecoration);

        GridLayoutManager manager1 = new GridLayoutManager(getContext(), 1);
        manager1.setOrientation(OrientationHelper.HORIZONTAL);
        SpacingItemDecoration decoration = new SpacingItemDecoration(20);
        // Created now over the empty courseModel so the related list has an adapter before any
        // detail arrives.
        relatedAdapter = new RelationCourseAdapter(getContext(), courseModel);
        relatedList.setLayoutManager(manager1);
        relatedList.setNestedScrollingEnabled(false);
        relatedList.setHasFixedSize(true);
        relatedList.addItemDecoration(decoration);
        relatedList.setAdapter(relatedAdapter);
    }

    /**
     * 显示相关课程
     */
    private void showRelatedCourses(InfinityModel model, String sysTime) {

        // A null or empty relation list hides the whole related section; otherwise the adapter
        // gets the full model plus server time.
        if (model.getRelation_courses() == null || model.getRelation_courses().size() <= 0) {
            relatedLayout.setVisibility(View.GONE);
        } else {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedAdapter.setData(model, sysTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //标签填充
    private void showTags(List<String> tags) {
        // A null or empty list leaves earlier tags in place; otherwise old tag views are removed
        // first so a reload does not duplicate them.
        if (tags != null && tags.size() > 0) {
            tagLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                View view = View.inflate(getContext(), R.layout.item_tag, null);
                TextView tagText = (TextView) view.findViewById(R.id.tv_course_tag);
                tagText.setText(tags.get(i));
                tagLayout.addView(view);
            }
        }
    }

    private void loadCourseDetail(String courseId) {
        CourseApi.getCourseDetail(courseId, IntroductionNoTimeFragment.class.getSimpleName(), new ApiCallback<InfinityModel>() {
            @Override
            public void onSuccess(InfinityModel body) {
                // The loading ends either way. A null body is reported with a toast, and nothing on
                // the page is filled in; nor is it once the fragment has left its activity.
                dismissLoading();
                if(body==null){
                    if(getContext()!=null){
                        Toast.makeText(getContext(),"课程已下架",Toast.LENGTH_SHORT).show();
                    }
                } else if (getActivity() != null) {
                    showCourseDetail(body);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Toast only while attached; dismissLoading runs either way.
                if(getContext()!=null){
                    Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                }

                dismissLoading();
            }
        });


    }


    /**
     * Called only from loadCourseDetail's success path with a non-null model; besides this
     * fragment's views it updates the host's video, model, title, price, purchase state and
     * comment tab.
     */
    private void showCourseDetail(final InfinityModel date) {
        // attentionState drives both the button look and whether a click sends "add" or "del". A
        // course without planner info counts as not followed and leaves the planner rows empty.
        attentionState = date.getPlanner_info() == null ? 0 : date.getPlanner_info().getIs_attention();
        ((InfinityCourseActivity) getActivity()).playVideo(date.getVideo());
        ((InfinityCourseActivity)getActivity()).setCourseModel(date);
        //相关课程
        showRelatedCourses(date,date.getSys_time());
        //姐姐说
        if(date.getRecommend()!=null&&!date.getRecommend().isEmpty()) {
            sisterSayText.setText(date.getRecommend());
        }else{
            // Without a recommend text, both the section and its divider line are hidden.
            sisterSayLayout.setVisibility(View.GONE);
            sisterSayLine.setVisibility(View.GONE);
        }
        //标签
        showTags(date.getTags());
        ((InfinityCourseActivity) getActivity()).updateCourseState(date.getTitle(), date.getSubscription_price(), date.getIs_buy(),
                date.getIs_comment(), date.getVideo(), date.getImage(), date.getSummary(), date.getPlanner_info() == null ? null : date.getPlanner_info().getName(),
                date.getType());
        // Comment count on tab 1: 1 to 99 is shown as is, e.g. 42 gives "评价(42)"; 100 or more
        // gives "评价(99+)"; 0 or below leaves the label unchanged.
        if(date.getComment_num()>0){
            if( date.getComment_num()<100){
                ((InfinityCourseActivity) getActivity()).tabIndicator.setTextByIndex(1,"评价(" + date.getComment_num() + ")");
            }else{
                ((InfinityCourseActivity) getActivity()).tabIndicator.setTextByIndex(1,"评价(" + "99+" + ")");
            }
        }
        // Planner rows are filled only when planner info exists; company and position are joined
        // by four spaces.
        if (date.getPlanner_info() != null) {
            //昵称
            nickName.setText(date.getPlanner_info().getName());
            //公司，简介
            organization.setText(date.getPlanner_info().getCompany() + "    " + date.getPlanner_info().getPosition());
        }
        // The position view shows the course summary and is hidden when the summary is null or
        // empty.
        if (TextUtils.isEmpty(date.getSummary()))
            position.setVisibility(View.GONE);
        else {
            position.setVisibility(View.VISIBLE);
            position.setText(date.getSummary());
        }
        //适用人群
        targetUser.setText(date.getTarget_user());
        //类型
        if ("5".equals(date.getType())) {
            // Type "5" shows a range: the first ten characters of each date with "-" turned into
            // ".", joined by "-", then the monthly lesson count; both dates need at least ten
            // characters or substring throws.
            exceptTitle.setText("课程时间");
            if(date.getStart_date()!=null&&date.getEnd_date()!=null){
                time.setText(date.getStart_date().substring(0, 10).replace("-", ".")
                        + "-" + date.getEnd_date().substring(0, 10).replace("-", ".")
                        + "(" + date.getExpect_class_num() + "课时/月)");
            }
        } else if ("6".equals(date.getType())) {
            // Type "6" shows only the monthly lesson count; other types leave both labels as laid
            // out.
            exceptTitle.setText("更新频率");
            time.setText(date.getExpect_class_num() + "课时/月");
        }
        //图片
        if (date.getSummary_image()!=null) {
            LcsImageLoader.loadImageOriginal(playImage, date.getSummary_image(), LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
        } else {
            // Without a summary image the play image is hidden.
            playImage.setVisibility(View.GONE);
        }
        //头像
        if (date.getPlanner_info() != null && date.getPlanner_info().getImage() != null) {
            LcsImageLoader.loadUserCircleImage(avatar, date.getPlanner_info().getImage());
        }
        //课程目录
        if (date.getProgram() != null) {
            // A reload reuses the existing catalogue adapter through updateData; the first reply
            // creates it.
            if (courseList.getAdapter() != null) {
                ((InfinityCourseAdapter) courseList.getAdapter()).updateData(date.getProgram(), date.getSys_time());
            } else {
                InfinityCourseAdapter adapter = new InfinityCourseAdapter(getContext(), getActivity(), date,date.getSys_time(),date.getType());
                courseList.setAdapter(adapter);
            }
            //recyclerview滚动到最新更新的项
            String sys_time = date.getSys_time();
            // Scrolls to the first item with getUpdate() == 1 whose u_time has the same first ten
            // characters as sys_time; e.g. if items 2 and 4 match, it goes to 2. With no match it
            // stays at 0. sys_time and each checked u_time need at least ten characters.
            int scrollTo = 0;
            for (int i = 0; i < date.getProgram().size(); i++) {
                if (1 == date.getProgram().get(i).getUpdate()) {
                    if (sys_time.substring(0,10).equals(date.getProgram().get(i).getU_time().substring(0,10))) {
                        scrollTo = i;
                        break;
                    }
                }
            }
            courseList.scrollToPosition(scrollTo);
        } else {
            // A null catalogue hides the list and shows the waiting-for-update text instead.
            courseList.setVisibility(View.GONE);
            nothingText.setVisibility(View.VISIBLE);
        }
        //关注
        if (attentionState == 1) {
            attentionButton.setText("已关注");
            attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_hui_defa);
        } else {
            attentionButton.setText("关注");
            attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_red_defa);
        }
        // Set again on each reply, replacing the previous listener; attentionState is read at
        // click time, so a change made by updateAttention decides the next click.
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns true, the click does nothing more.
                if (LoginChecker.checkLogin(getActivity())) {
                    return;
                } else {
                    if (attentionState == 1) {
                        updateAttention(date.getP_uid(), "del");
                    } else {
                        updateAttention(date.getP_uid(), "add");
                    }
                }
            }
        });
        // The status tag is set only when both dates exist. The text from getCourseStatus picks
        // the background, "--" uses the same one as 开课中, and any other text leaves it unchanged.
        // Type "6" makes the tag invisible but keeps its space.
        if (date.getStart_date() != null && date.getEnd_date() != null) {
            String status = DateUtils.getCourseStatus(date.getSys_time(), date.getStart_date(), date.getEnd_date());
            if ("开课中".equals(status)) {
                buyTag.setBackgroundResource(R.drawable.course_opentag);
            } else if ("已结课".equals(status)) {
                buyTag.setBackgroundResource(R.drawable.course_overtag);
            } else if ("预售中".equals(status)) {
                buyTag.setBackgroundResource(R.drawable.course_selltag);
            } else if ("--".equals(status)) {
                buyTag.setBackgroundResource(R.drawable.course_opentag);
            }
            if ("6".equals(date.getType())) {
                buyTag.setVisibility(View.INVISIBLE);
            } else {
                buyTag.setVisibility(View.VISIBLE);
            }
        }

        // Avatar and nickname both open the planner's home page for the same p_uid.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalHome(date.getP_uid());

            }
        });
        nickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalHome(date.getP_uid());
            }
        });
    }

    /**
     * Sends opt ("add" or "del") for the planner uid. On success the button and attentionState
     * follow opt without reading the reply body; on failure they stay as they were.
     */
    private void updateAttention(String uid, final String opt) {
        CourseApi.getUserPlanner(IntroductionNoTimeFragment.class.getSimpleName(), opt, uid, new ApiCallback<String>() {
            @Override
            public void onSuccess(String body) {
                if (opt.equals("add")) {
                    attentionButton.setText("已关注");
                    attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_hui_defa);
                    attentionState = 1;
                } else {
                    attentionButton.setText("关注");
                    attentionButton.setBackgroundResource(R.drawable.ic_course_buttton_red_defa);
                    attentionState = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Delivered on the main thread; only code 4353 refetches, without the loading indicator, and
     * only for a non-empty courseId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCode resultCode) {
        switch (resultCode.getCode()) {
            case 4353:
                if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
                    loadCourseDetail(((InfinityCourseActivity) getActivity()).courseId);
                }
                break;
            default:
                break;
        }
    }

    private void setupEmpty(){

    }

}
