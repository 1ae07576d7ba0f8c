/*
 * Lists the user's course packages in a pull-to-refresh vertical list and switches to an empty
 * layout when none come back. onCreate hides the base toolbar, installs the layout's own toolbar
 * and looks up the views; the adapter, the first load and the listeners are set up later in
 * loadData, which depends on those views. loadCourses fetches the packages and chooses between
 * list and empty layout; a result with request code 10011 reloads with the loading indicator. A
 * button opens a web page in an activity of the host app through RePlugin and reports an analytics
 * event.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.replugin.RePlugin;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelrezo.framework.network.volley.ApiCallback;

import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.MyCoursePkgAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;
import sina.com.cn.courseplugin.tools.ClickEvents;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.SensorStatisticsHelper;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;

public class CourseMainActivityNew extends BaseCourseActivity{

    private Toolbar courseToolbar;
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView recycler;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout warningLayout;

    private TextView finishText;
    private TextView gotoFinishButton;

    private MyCoursePkgAdapter courseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_mian_new);

        // toolbar is the base class's bar; it is hidden so the layout's own coursetoolbar takes
        // its place as the action bar.
        toolbar.setVisibility(View.GONE);
        courseToolbar = (Toolbar) findViewById(R.id.coursetoolbar);
        setSupportActionBar(courseToolbar);

        // Disables the action bar's own title text on the toolbar installed above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        courseToolbar = (Toolbar) findViewById(R.id.coursetoolbar);
        backButton = (ImageView) findViewById(R.id.course_main_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        recycler = (RecyclerView) findViewById(R.id.recycle_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh);
        warningLayout = (RelativeLayout) findViewById(R.id.waring_layout);
        finishText = (TextView) findViewById(R.id.tv_finsh_txt);
        gotoFinishButton = (TextView) findViewById(R.id.tv_goto_finsh);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Only pull-to-refresh is enabled; the whole package list arrives in one request with no
        // paging.
        refreshLayout.setEnableLoadmore(false);
    }

    /**
     * 设置刷新与点击监听
     */
    private void setListeners() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Passes false because the pull gesture already shows its own refresh progress, so
                // no loading dialog is added.
                loadCourses(false);
            }
        });

        gotoFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The phone number is read at click time, so the link carries the value current
                // when the button is pressed.
                String url = "https://realname.example/?platform=lcs&phone="+ RemoteServiceManager.getInstance().getPhone() +"&#/real-name";

                Intent mainIntent = new Intent();
                // The component is built from the host app's package name and a class name string,
                // so an activity of the host is launched from inside the plugin; the three extras
                // go to that activity.
                mainIntent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                mainIntent.putExtra("isShowShare",false);
                mainIntent.putExtra("isClose",false);
                mainIntent.putExtra("base_url", url);
                startActivity(mainIntent);

                // The click event is reported after the page has been started.
                SensorStatisticsHelper.reportEvent(ClickEvents.clickCourseTest);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 加载课程包
     */
    private void loadCourses(final boolean show_loading) {

        // The same show_loading flag later decides whether dismissLoading runs, so a dialog is
        // closed only by the call that opened it.
        if(show_loading) showLoading();

        CourseApi.getCoursePkgIndex(MyCourseActivityNew.class.getSimpleName(), new ApiCallback<List<Lcs_MyCoursePkg>>() {
            @Override
            public void onSuccess(List<Lcs_MyCoursePkg> pkgList) {

                // Both callbacks end the refresh, so the pull indicator stops whether the request
                // succeeds or fails.
                if (refreshLayout != null) refreshLayout.finishRefresh(true);
                if(show_loading) dismissLoading();
                // A non-empty list shows the recycler; null or an empty list shows the empty
                // layout.
                if (pkgList!= null && pkgList.size() > 0) {
                    // courseAdapter is created in loadData before the first request, so it exists
                    // by the time this callback runs.
                    courseAdapter.setPkgs(pkgList);
                    emptyLayout.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(int code, String msg) {

                if (refreshLayout != null) refreshLayout.finishRefresh(true);
                if(show_loading) dismissLoading();

                // The toast is skipped when no context is available.
                if(getActivityContext()!=null) {
                    Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10011 reloads the list; any other result is ignored here.
        switch (requestCode){
            case 10011:
                loadCourses(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void loadData() {

        // The adapter is attached before loadCourses runs so its callback has an adapter to fill;
        // the listeners are attached after the first request has started.
        LinearLayoutManager manager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        courseAdapter = new MyCoursePkgAdapter(getActivityContext());
        recycler.setLayoutManager(manager);
        recycler.setAdapter(courseAdapter);

        loadCourses(true);
        setListeners();
    }
}
