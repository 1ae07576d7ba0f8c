/*
 * Shows the user's purchased course packages in a vertical list with pull-to-refresh, and switches
 * to an empty view when the server returns nothing or the request fails. onCreate replaces the
 * inherited toolbar with the layout's own, and bindViews looks up the views. loadData then builds
 * the adapter, wires the listeners and runs the first fetch with a loading indicator; later pulls
 * refetch without that indicator. loadCourses is the one path that fills the adapter and toggles
 * between the list and the empty layout, while the buttons go back, open a real-name page in the
 * host app, or open the course main screen.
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
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;

/**
 * description:新版我的课程
 */
public class MyCourseActivityNew extends BaseCourseActivity {
    private Toolbar courseToolbar;
    private ImageView backButton;
    private TextView titleText;
    private TextView finishText;
    private RecyclerView recyclerView;
    private MyCoursePkgAdapter adapter;
    private TextView gotoFinishText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private TextView knowText;
    private RelativeLayout warningLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse_new);
        // The inherited toolbar is hidden so that only the layout's coursetoolbar serves as the
        // action bar; its title display is turned off, which leaves the visible title to tv_title.
        toolbar.setVisibility(View.GONE);
        courseToolbar = (Toolbar) findViewById(R.id.coursetoolbar);
        setSupportActionBar(courseToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bindViews();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.mycourse_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        warningLayout = (RelativeLayout) findViewById(R.id.waring_layout);
        finishText = (TextView) findViewById(R.id.tv_finsh_txt);
        gotoFinishText = (TextView) findViewById(R.id.tv_goto_finsh);
        knowText = (TextView) findViewById(R.id.tv_go_know);
        // Load-more is disabled, so the list is only ever replaced by a full refetch and never
        // appended to.
        refreshLayout.setEnableLoadmore(false);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh passes false because the refresh header already shows progress,
                // so no loading dialog is stacked on top of it.
                loadCourses(false);
            }
        });
        gotoFinishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number from RemoteServiceManager is concatenated into the query as is,
                // with no encoding, ahead of the hash route.
                String url = "https://realname.example/?platform=lcs&phone=" + RemoteServiceManager.getInstance().getPhone() + "&#/real-name";
                Intent intent = new Intent();
                // The target activity is named by a string inside the package returned by RePlugin.getHostContext().
                // Renaming that class there breaks this link without any compile error.
                intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                intent.putExtra("isShowShare", false);
                intent.putExtra("isClose", false);
                intent.putExtra("base_url", url);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCourseActivityNew.this, CourseMainActivityNew.class);
                startActivity(intent);
            }
        });
    }

    /**
     * show_loading pairs showLoading with dismissLoading in both callbacks, so a call that opens
     * the indicator also closes it whatever the outcome. finishRefresh runs on every response, so
     * the pull header stops on both success and failure.
     */
    private void loadCourses(final boolean show_loading) {
        if (show_loading) {
            showLoading();
        }
        CourseApi.getMyCoursePkgs(MyCourseActivityNew.class.getSimpleName(), new ApiCallback<List<Lcs_MyCoursePkg>>() {
            @Override
            public void onSuccess(List<Lcs_MyCoursePkg> mycoursepkgs) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(true);
                }
                if (show_loading) {
                    dismissLoading();
                }

                // Null and an empty list are handled alike: both show emptyLayout and hide the
                // list, and the adapter keeps its previous packages, now out of sight.
                if (mycoursepkgs != null && mycoursepkgs.size() > 0) {
                    adapter.setPkgs(mycoursepkgs);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(true);
                }
                if (show_loading) {
                    dismissLoading();
                }
                // This check stops a failure that arrives late from touching views or showing a
                // toast once getActivityContext returns null; the success path has no such check.
                if (getActivityContext() != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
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
        // Order matters here: the adapter must exist before loadCourses calls setPkgs, and the
        // listeners, refresh included, are attached only in this method.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new MyCoursePkgAdapter(getActivityContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        bindListeners();
        loadCourses(true);
    }
}
