/*
 * Builds the course home screen: a one-row horizontal strip of recommended courses above a
 * ViewPager of Lcs_Course_Fragment pages, with a ViewIndicator tab bar. Tabs and pages come from
 * tag names and ids cached in shared preferences. loadCourseTags fetches the current tags only to
 * overwrite that cache, so tag changes show up the next time the screen is built. loadData calls
 * bindViews before either request because the recommend callback writes into the adapter that
 * bindViews creates. The app bar offset listener is attached only between onResume and onPause.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrezo.framework.network.volley.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.CourseAdapter;
import sina.com.cn.courseplugin.adapter.TabPagerAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.CourseModel;
import sina.com.cn.courseplugin.model.CourseRemmmoundModel;
import sina.com.cn.courseplugin.model.CourseTagModel;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.baseCommon.SpacingItemDecoration;
import sina.com.cn.courseplugin.ui.view.ViewIndicator;

/**
 * 课程首页
 */
public class CourseMainFragment extends CourseBaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Pages for the ViewPager, one per cached tag id; filled in bindViews before TabPagerAdapter
     * is built from it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts empty; CourseAdapter is built over it and gets the real recommended courses later
     * through updateCourses.
     */
    private List<CourseRemmmoundModel> recommendModels = new ArrayList<>();

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView titleText;
    private AppBarLayout appBarLayout;
    private RecyclerView chosenList;
    private CourseAdapter recommendAdapter;
    private TabPagerAdapter pagerAdapter;

    /**
     * Ids and names from the current getCourseTags reply, appended in matching order and written
     * to preferences; this screen's tabs are not built from them.
     */
    private List<String> tagIdsInit = new ArrayList<>();
    private List<String> tagNamesInit = new ArrayList<>();
    /**
     * Ids and names read back from preferences in bindViews; null or empty selects the two-tab
     * fallback.
     */
    private List<String> courseIds;
    private List<String> courseNames;

    private RelativeLayout indicatorLayout;
    public List<ViewIndicator.IndicatorTab> tabs;
    private ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.lcs_activity_course_main;
    }


    @Override
    public void loadData() {
        // bindViews must come first, because showRecommend in the recommend callback uses the
        // recommendAdapter created there.
        bindViews();
        loadRecommend();
        loadCourseTags();

    }

    private void loadCourseTags() {
        CourseApi.getCourseTags(CourseMainFragment.class.getSimpleName(), new ApiCallback<List<CourseTagModel>>() {
            @Override
            public void onSuccess(List<CourseTagModel> body) {
                // A null or empty reply leaves the cached tags as they were; index i of names and
                // ids always refers to the same tag.
                if (body != null && body.size() > 0) {
                    for (int i = 0; i < body.size(); i++) {
                        tagNamesInit.add(body.get(i).getName());
                        tagIdsInit.add(body.get(i).getId());
                    }
                    SharedPrefsHelper.putStringList(getContext(), "name", tagNamesInit);
                    SharedPrefsHelper.putStringList(getContext(), "id", tagIdsInit);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadRecommend() {
        CourseApi.getCourseListByType(CourseMainFragment.class.getSimpleName(), "recommend", new ApiCallback<CourseModel>() {
            @Override
            public void onSuccess(CourseModel body) {
                if (body != null && body.recommend != null) {
                    // A reply without a recommend list is ignored and the strip stays empty.
                    showRecommend(body.recommend, body.sys_time);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void bindViews() {
        toolbar = (Toolbar) findViewInContent(R.id.lcs_course_toolbar);
        appBarLayout = (AppBarLayout) findViewInContent(R.id.lcs_course_appbarlayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewInContent(R.id.lcs_course_colltoolbar_layout);
        titleText = (TextView) findViewInContent(R.id.lcs_course_txt);
        chosenList = (RecyclerView) findViewInContent(R.id.lcs_course_chosen);
        viewPager = (ViewPager) findViewInContent(R.id.lcs_course_viewpager);
        indicatorLayout = (RelativeLayout) findViewInContent(R.id.indicatorlayout);

        tabs = new ArrayList<>();
        // Tabs and pages come from two separately stored lists, so they line up only when both
        // were saved from the same reply, as loadCourseTags does.
        courseIds = SharedPrefsHelper.getStringList(getContext(), "id");
        courseNames = SharedPrefsHelper.getStringList(getContext(), "name");

        if (courseNames != null && courseNames.size() > 0) {
            for (int i = 0; i < courseNames.size(); i++) {
                tabs.add(new ViewIndicator.IndicatorTab(courseNames.get(i)));
            }
        } else {
            // With no cached names, two fixed tab titles are shown.
            tabs.add(new ViewIndicator.IndicatorTab("全部"));
            tabs.add(new ViewIndicator.IndicatorTab("方法"));
        }

        if (courseIds != null && courseIds.size() > 0) {
            for (int i = 0; i < courseIds.size(); i++) {
                fragments.add(new Lcs_Course_Fragment(courseIds.get(i)));
            }
        } else {
            // Matching the two fallback tabs, two pages are created, both for tag id "1".
            fragments.add(new Lcs_Course_Fragment("1"));
            fragments.add(new Lcs_Course_Fragment("1"));
        }

        // One span with horizontal orientation gives a single scrolling row of recommended
        // courses.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        chosenList.setLayoutManager(manager);
        SpacingItemDecoration decoration = new SpacingItemDecoration(20);
        recommendAdapter = new CourseAdapter(getContext(), recommendModels);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                fragments);
        chosenList.addItemDecoration(decoration);
        chosenList.setAdapter(recommendAdapter);
        viewPager.setAdapter(pagerAdapter);
        ViewIndicator indicator = new ViewIndicator(getContext(), null);
        indicatorLayout.addView(indicator, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Tab 0 is selected first; with the fallback that is "全部".
        indicator.bindTabs(0, tabs, viewPager);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so offset callbacks arrive only while the fragment is
        // resumed.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    private void showRecommend(List<CourseRemmmoundModel> courses, String sysTime) {
        recommendAdapter.updateCourses(courses, sysTime);

    }


    /**
     * An offset of 0 means the app bar is fully expanded; any other value means it has scrolled up
     * by that amount.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            for (int j = 0; j < pagerAdapter.getCount(); j++) {
                if (pagerAdapter.getItem(j) instanceof Lcs_Course_Fragment) {
                }
            }
        } else {
            for (int j = 0; j < pagerAdapter.getCount(); j++) {
                if (pagerAdapter.getItem(j) instanceof Lcs_Course_Fragment) {
                }
            }
        }
    }


}
