/*
 * Shows the user's courses in a paged vertical list with pull-to-refresh and a load-more footer.
 * onCreate only sets the layout; the no-argument loadData override builds the views and then
 * requests page 1 with page size "10". Every call to loadData(isRef, isAdd, pageSize) shares
 * currentPage: a refresh resets it to 1 and each non-empty response advances it, so reaching the
 * bottom asks for the next page. The footer is a view added to a HeaderFooterAdapter that wraps
 * MyCourseAdapter.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelrezo.framework.network.volley.ApiCallback;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.MyCourseAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.MyCourseModel;
import sina.com.cn.courseplugin.tools.LoadMoreFooter;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.HeaderFooterAdapter;
import sina.com.cn.courseplugin.ui.view.RecyclerOnScrollListener;

public class MyCourseActivity extends BaseCourseActivity{

    private RecyclerView recycler;
    private LinearLayout emptyLayout;

    private SmartRefreshLayout refreshLayout;

    private MyCourseAdapter myCourseAdapter;
    private HeaderFooterAdapter wrapperAdapter;

    private LoadMoreFooter footer;
    private View footerView;

    /**
     * The next page to request; for example, a refresh that loads page 1 with data leaves it at 2,
     * so the first bottom event asks for page 2.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        setToolbarTitle("我的课程");
        hideShareButton();

        recycler = (RecyclerView) findViewById(R.id.all_recyclerview);
        emptyLayout = (LinearLayout) findViewById(R.id.lin_no_course);



        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swip_all);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull indicator is closed at once, and the reload shows the loading dialog
                // instead.
                refreshLayout.finishRefresh(true);
                loadData(true, false, "10");
            }
        });


        //开始初始化
        LinearLayoutManager manager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        myCourseAdapter = new MyCourseAdapter(getActivityContext());


        // The wrapper is what the RecyclerView displays; the inner adapter holds the course rows
        // and is given a reference to the wrapper.
        wrapperAdapter = new HeaderFooterAdapter(manager, myCourseAdapter);
        myCourseAdapter.setWrapperAdapter(wrapperAdapter);

        footer = new LoadMoreFooter(getActivityContext());
        footerView = footer.getView();
        // The footer is added before setAdapter, so it is already part of the wrapped list when
        // the list is first shown.
        wrapperAdapter.addFooter(footerView);

        recycler.setAdapter(wrapperAdapter);

        recycler.addOnScrollListener(new RecyclerOnScrollListener() {

            @Override
            public void onScrollStateChanged(int newState) {
                super.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The RecyclerView is disabled while its scroll offset is at or above the top
                // (offset ≤ 0) and enabled again once scrolled down.
                if (isSlideToTop(recyclerView))
                    recyclerView.setEnabled(false);
                else {
                    recyclerView.setEnabled(true);
                }
            }

            protected boolean isSlideToTop(RecyclerView recyclerView) {
                return recyclerView != null && recyclerView.computeVerticalScrollOffset() <= 0;
            }

            @Override
            public void onBottom() {
                super.onBottom();
                // Each bottom event marks the footer as loading and requests page currentPage,
                // which is appended to the existing rows.
                footer.setLoading(true);
                loadData(false, true, "10");
            }
        });

    }


    /**
     * 课程列表数据获取
     */
    private void loadData(final boolean isRef, final boolean isAdd, String pageSize) {

        // Only a refresh resets paging and shows the loading dialog; a load-more request keeps the
        // current page number.
        if (isRef) {
            currentPage = 1;
            showLoading();
        }


        // The page number and page size are sent as strings.
        CourseApi.getMyCourses(MyCourseActivity.class.getSimpleName(), currentPage + "", pageSize, new ApiCallback<MyCourseModel>() {
            @Override
            public void onSuccess(MyCourseModel model) {

                refreshLayout.finishRefresh(false);     //解除刷新

                if (model != null && model.getData() != null && model.getData().size() > 0) {
                    footer.getView().setVisibility(View.VISIBLE);
                    footer.setStateAndText(0, "加载更多");

                    // The page advances only after a non-empty response, before the refresh or
                    // append branch runs.
                    currentPage = currentPage + 1;

                    // A refresh replaces the rows and an append adds to them; the shown calls
                    // never pass both flags as true.
                    if (isRef) {
                        dismissLoading();
                        recycler.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        footer.setState(0);
                        myCourseAdapter.setData(model.getData());
                        myCourseAdapter.setFilterKey(model.sys_time);


                    }

                    if (isAdd) {
                        recycler.setVisibility(View.VISIBLE);
                        footer.setLoading(false);
                        footer.setStateAndText(0, "加载更多");
                        myCourseAdapter.addData(model.getData());
                        myCourseAdapter.setFilterKey(model.sys_time);
                    }

                } else {
                    // On an empty page currentPage is not advanced, so the next bottom event asks
                    // for the same page again; an empty refresh shows the empty layout instead.
                    if (isAdd) {
                        footer.setLoading(false);
                        footer.setStateAndText(0, "没有更多");
                    } else {
                        dismissLoading();
                        recycler.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }


            }
            @Override
            public void onFailure(int code, String msg) {
                // dismissLoading runs on every failure, including load-more failures that never
                // opened the dialog.
                dismissLoading();
                // A failed refresh hides the list and footer, while a failed load-more keeps the
                // existing rows and only resets the footer.
                if (isRef) {
                    recycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    refreshLayout.finishRefresh(false);
                    footer.getView().setVisibility(View.GONE);
                    Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    //列表存在，意味着加载更多失败
                    footer.setLoading(false);
                    footer.showLoadMoreText();
                    Toast.makeText(getActivityContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    @Override
    public void loadData() {
        // initViews must run before the first request, because the callbacks use the views and
        // adapters it creates.
        initViews();
        loadData(true, false, "10");
    }
}
