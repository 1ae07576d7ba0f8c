/*
 * Shows the course's chapters and their classes in an ExpandableListView, and routes a tap on a
 * class to playback, a notice or a purchase dialog. loadData finds the views, fetches the course
 * detail for the host InfinityCourseActivity's courseId, and registers for EventBus events. The
 * reply goes to showCatalog, which also writes the comment count onto the host's tab indicator.
 * The same fetch reruns on an event with code 4353, and onDestroy unregisters.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.ResultCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.ExpandableCourseAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.DialogHelper;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.activity.PlayerCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;

/**
 * 目录界面
 */
public class CourseCatalogFragment extends CourseBaseFragment {
    private ExpandableListView catalogList;
    private NestedScrollView scrollView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog_course;
    }

    @Override
    public void loadData() {
        initViews();
        // No request is made while the host's courseId is empty.
        if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
            loadCatalog(((InfinityCourseActivity) getActivity()).courseId);
        }
        EventBus.getDefault().register(this);
        onCatalogReady();
    }

    private void onCatalogReady() {

    }

    private void initViews() {
        catalogList = (ExpandableListView) findViewInContent(R.id.expand_list);
        scrollView = (NestedScrollView) findViewInContent(R.id.nestedScrollView);
        // A null group indicator removes the default expand arrow from each chapter header.
        catalogList.setGroupIndicator(null);
        // setNestedScrollingEnabled is available on views only from API 21, hence the version
        // check; on those versions the list's own nested scrolling is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            catalogList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * 加载目录数据
     */
    private void loadCatalog(String courseId) {
        // Fetches the full course detail. showCatalog reads the comment count, the chapters with
        // their classes and the course price from it.
        CourseApi.getCourseDetail(courseId, IntroductionNoTimeFragment.class.getSimpleName(), new ApiCallback<InfinityModel>() {
            @Override
            public void onSuccess(InfinityModel infinityModel) {
                // A reply that arrives after the fragment has left its activity is dropped. A null
                // model is reported as the course being unavailable.
                if (getActivity() == null) {
                    return;
                }
                if (infinityModel == null) {
                    Toast.makeText(getContext(), "课程已下架", Toast.LENGTH_SHORT).show();
                } else {
                    showCatalog(infinityModel);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示目录
     */
    private void showCatalog(final InfinityModel data) {
        // The label of tab 2 shows the comment count, capped at 99+: 42 gives 评价(42) and 150 gives
        // 评价(99+). A count of 0 or less leaves the label as it is.
        if (data.getComment_num() > 0) {
            if (data.getComment_num() < 100) {
                ((InfinityCourseActivity) getActivity()).tabIndicator.setTextByIndex(2, "评价(" + data.getComment_num() + ")");
            } else {
                ((InfinityCourseActivity) getActivity()).tabIndicator.setTextByIndex(2, "评价(99+)");
            }
        }
        if (data != null && data.getChapter() != null && data.getChapter().size() > 0) {
            ExpandableCourseAdapter adapter = new ExpandableCourseAdapter(getActivity(), data.getChapter());
            catalogList.setAdapter(adapter);
            // The chapter id stored under lastplaychapterid decides which group opens. The loop
            // does not stop at a match, so every chapter with that id is expanded. For example, a
            // stored id matching the chapter at index 3 expands group 3 only. With no stored id or
            // no match, group 0 opens.
            String chapterId = SharedPrefsHelper.getString(getContext(), "lastplaychapterid", "");
            boolean isexpand = false;
            if (!TextUtils.isEmpty(chapterId)) {
                for (int i = 0; i < data.getChapter().size(); i++) {
                    if (data.getChapter().get(i).getId().equals(chapterId)) {
                        catalogList.expandGroup(i);
                        isexpand = true;
                    }
                }
                if (!isexpand) {
                    catalogList.expandGroup(0);
                }
            } else {
                catalogList.expandGroup(0);
            }
            catalogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    // Only classes whose update field is 1 react. Taps on any other class do
                    // nothing but are still consumed, since the handler always returns true.
                    if (1 == data.getChapter().get(groupPosition).getClassX().get(childPosition).getUpdate()) {
                        // When LoginChecker.isLoginError(-1001) is true, the user gets the
                        // watch-after-study notice. Otherwise a bought class plays: the host
                        // player is paused and PlayerCourseActivity starts with the class's
                        // course_id and its id as classID.
                        if (!LoginChecker.isLoginError(-1001)) {
                            if (data.getChapter().get(groupPosition).getClassX().get(childPosition).getIs_buy() == 1 && !LoginChecker.isLoginError(-1001)) {
                                ((InfinityCourseActivity) getActivity()).pausePlayer();
                                Intent intent = new Intent();
                                intent.putExtra("course_id", data.getChapter().get(groupPosition).getClassX().get(childPosition).getCourse_id());
                                intent.putExtra("classID", data.getChapter().get(groupPosition).getClassX().get(childPosition).getId());
                                intent.setClass(getActivity(), PlayerCourseActivity.class);
                                startActivity(intent);
                            } else if ("0.00".equals(data.getSubscription_price()) && data.getChapter().get(groupPosition).getClassX().get(childPosition).getIs_buy() == 0) {
                                DialogHelper.showToast(getActivity(), "学习后才能观看", R.drawable.box_icon_error);
                            } else if (!LoginChecker.checkLogin(getActivity())) {
                                ((InfinityCourseActivity) getActivity()).pausePlayer();
                                ((InfinityCourseActivity) getActivity()).showBuyNoTimeDialog(data.getChapter().get(groupPosition).getClassX().get(childPosition).getTitle(), data.getChapter().get(groupPosition).getClassX().get(childPosition).getId(), data.getChapter().get(groupPosition).getClassX().get(childPosition).getSubscription_price(), data.getSubscription_price());
                            }
                        } else {
                            DialogHelper.showToast(getActivity(), "学习后才能观看", R.drawable.box_icon_error);
                        }
                    }
                    return true;
                }
            });
        } else {
            // A missing or empty chapter list shows the no-list view on a white background and
            // hides the list.
            findViewInContent(R.id.lin_no_list).setVisibility(View.VISIBLE);
            scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
            catalogList.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCode event) {
        switch (event.getCode()) {
            // Code 4353 reloads the catalog when the host has a course id; other codes are
            // ignored.
            case 4353:
                if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
                    loadCatalog(((InfinityCourseActivity) getActivity()).courseId);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadData.
        EventBus.getDefault().unregister(this);
    }
}
