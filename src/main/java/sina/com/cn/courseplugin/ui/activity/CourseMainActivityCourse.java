/*
 * Shows the course centre: a horizontal strip of recommended courses above a tab pager with one
 * Lcs_Course_Fragment per course tag. onCreate builds the views first and then starts two
 * independent requests, one for recommended courses and one for tags. The tabs come from tag names
 * and ids saved in SharedPrefsHelper by an earlier loadTags call; when none are saved, five
 * built-in titles and ids are used. Tags fetched in the current run are only saved, so they take
 * effect the next time the activity is created. The AppBarLayout offset listener is attached only
 * between onResume and onPause.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.licaishi.commonuilib.indicator.TabIndicator;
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
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.SpacingItemDecoration;
import sina.com.cn.courseplugin.ui.fragment.Lcs_Course_Fragment;
import sina.com.cn.courseplugin.ui.view.EmptyPopup;

/**
 * 课程中心
 */
public class CourseMainActivityCourse extends BaseCourseActivity implements AppBarLayout.OnOffsetChangedListener{

    private TabIndicator tabIndicator;
    private Toolbar courseToolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView titleText;
    private RecyclerView chosenRecycler;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private CourseAdapter recommendAdapter;


    /**
     * Page list for the pager, index-aligned with titles; index 0 is always the "全部" tab backed by
     * tag id "0".
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<CourseRemmmoundModel> recommendList = new ArrayList<CourseRemmmoundModel>();            //精选课程

    /**
     * Filled in parallel by loadTags, so position i in tagIds and tagNames describes the same tag;
     * each successful call appends without clearing.
     */
    private List<String> tagIds = new ArrayList<String>();
    private List<String> tagNames = new ArrayList<String>();

    private TextView myCourseEntry;
    public List<String> titles;
    public EmptyPopup dialog;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            SharedPrefsHelper.putString(getActivityContext(), "dismiss", "dismiss");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews needs the inflated layout for findViewById, and it must create
        // recommendAdapter before loadRecommend's callback calls updateRecommend.
        setContentView(R.layout.lcs_activity_course_main);

        initViews();
        loadRecommend();
        loadTags();

    }

    /**
     * 获取所属ID
     */
    private void loadTags() {

        CourseApi.getCourseTags(CourseMainActivityCourse.class.getSimpleName(), new ApiCallback<List<CourseTagModel>>() {
            @Override
            public void onSuccess(List<CourseTagModel> tagModels) {

                // A null or empty response leaves the saved lists untouched, so the previous tags
                // or the built-in defaults stay in use.
                if (tagModels != null && tagModels.size() > 0) {

                    for (int ii = 0; ii < tagModels.size(); ii++) {
                        tagNames.add(tagModels.get(ii).getName());
                        tagIds.add(tagModels.get(ii).getId());
                    }

                    // The lists saved here are read only by initViews, so the pager already on
                    // screen is not rebuilt with these tags.
                    SharedPrefsHelper.putStringList(getActivityContext(), "name", tagNames);
                    SharedPrefsHelper.putStringList(getActivityContext(), "id", tagIds);

                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loading is started directly from onCreate, so this override does nothing.
     */
    @Override
    public void loadData() {

    }

    /**
     * 精选推荐数据获取
     */
    private void loadRecommend() {
        CourseApi.getCourseListByType(CourseMainActivityCourse.class.getSimpleName(), "recommend", new ApiCallback<CourseModel>() {
            @Override
            public void onSuccess(CourseModel courseModel) {
                // Only a response carrying a non-null recommend list updates the strip; otherwise
                // the strip keeps its current items.
                if (courseModel != null && courseModel.recommend != null) {
                    updateRecommend(courseModel.recommend, courseModel.sys_time);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private List<String> savedIds;
    private List<String> savedNames;

    private void initViews() {

        courseToolbar = (Toolbar) findViewById(R.id.lcs_course_toolbar);
        tabIndicator = (TabIndicator) findViewById(R.id.magicindicator);

        getSupportActionBar().hide();

        appBarLayout = (AppBarLayout) findViewById(R.id.lcs_course_appbarlayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.lcs_course_colltoolbar_layout);
        titleText = (TextView) findViewById(R.id.lcs_course_txt);
        chosenRecycler = (RecyclerView) findViewById(R.id.lcs_course_chosen);
        viewPager = (ViewPager) findViewById(R.id.lcs_course_viewpager);
        myCourseEntry = (TextView) findViewById(R.id.turntomycourse);

        titles = new ArrayList<String>();

        //读取本地保存的标签，没有时使用默认标签
        savedIds = SharedPrefsHelper.getStringList(getActivityContext(), "id");
        savedNames = SharedPrefsHelper.getStringList(getActivityContext(), "name");

        // The "全部" title is always first, so stored names shift by one; saved names ["A","B"] give
        // titles ["全部","A","B"].
        if (savedNames != null && savedNames.size() > 0) {
            titles.add("全部");
            for (int ii = 0; ii < savedNames.size(); ii++) {
                titles.add(savedNames.get(ii));
            }
        } else {
            titles.add("全部");
            titles.add("试听");
            titles.add("个股");
            titles.add("解盘");
            titles.add("战法");
        }

        // The ids are checked separately from the names; saved ids ["1","2"] give fragments for
        // "0", "1" and "2", matching the titles by position.
        if (savedIds != null && savedIds.size() > 0) {
            fragments.add(new Lcs_Course_Fragment("0"));
            for (int i = 0; i < savedIds.size(); i++) {
                fragments.add(new Lcs_Course_Fragment(savedIds.get(i)));
            }
        } else {
            // The fallback ids pair by position with the fallback titles 试听, 个股, 解盘 and 战法.
            fragments.add(new Lcs_Course_Fragment("0"));
            fragments.add(new Lcs_Course_Fragment("148590"));
            fragments.add(new Lcs_Course_Fragment("148591"));
            fragments.add(new Lcs_Course_Fragment("148592"));
            fragments.add(new Lcs_Course_Fragment("148593"));
        }


        //开始初始化适配器
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        //RecycleView设置
        chosenRecycler.setLayoutManager(manager);
        //项的间距
        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(20);

        recommendAdapter = new CourseAdapter(getActivityContext(), recommendList);
        // The pager adapter gets the same fragments and titles lists built above, so their order
        // decides which tab shows which fragment.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        chosenRecycler.addItemDecoration(spacingDecoration);

        chosenRecycler.setAdapter(recommendAdapter);

        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the pager has its adapter, so it can read the page titles.
        tabIndicator.setupWithViewPager(viewPager);

        myCourseEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MyCourseActivity is opened only when LoginChecker.checkLogin returns false; a
                // true result opens nothing here.
                if(!LoginChecker.checkLogin(getActivityContext())){
                    Intent intent = new Intent(CourseMainActivityCourse.this, MyCourseActivity.class);
                    startActivity(intent);
                }
            }
        });

        //设置滑动监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // The reported labels are fixed strings rather than entries from titles, and
               // positions above 2 report nothing.
               if(position==0){
                    RemoteServiceManager.getInstance().clickTab("全部");
                }else if(1==position){
                    RemoteServiceManager.getInstance().clickTab("战法");
               }else if(2==position){
                   RemoteServiceManager.getInstance().clickTab("解盘");
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Takes a View, the form a layout onClick handler needs, and simply delegates to
     * onBackPressed.
     */
    public void backHome(View view){
        onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Adding in onResume and removing in onPause keeps offset callbacks to the time the
        // activity is in the foreground and keeps each add matched by one remove.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            for (int ii = 0; ii < pagerAdapter.getCount(); ii++) {
                if (pagerAdapter.getItem(ii) instanceof Lcs_Course_Fragment) {
                }
            }
        } else {
            for (int ii = 0; ii < pagerAdapter.getCount(); ii++) {
                if (pagerAdapter.getItem(ii) instanceof Lcs_Course_Fragment) {
                }
            }
        }
    }

    /**
     * 精选推荐数据更新
     */
    private void updateRecommend(List<CourseRemmmoundModel> recommendList, String sysTime) {
        // sysTime is the sys_time returned with the list and is passed through to the adapter.
        recommendAdapter.updateCourses(recommendList, sysTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
