/*
 * Shows a paged, pull-to-refresh list of courses for one category, with two dropdown filters, one
 * for price and one for course state. loadData binds the views, setupListeners wires the refresh
 * layout, the recycler with its load-more footer and the two filter buttons, and then the first
 * page is requested. Every refresh, scroll to the bottom and filter choice ends in loadCourses.
 * loadCourses sends categoryId, pageIndex, pageSize and the two filter strings to CourseApi, then
 * replaces or appends rows and updates the footer, empty view and loading indicator. pageIndex and
 * the filter fields are shared state read and written by all of these paths.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelrezo.framework.network.volley.ApiCallback;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.CourseListAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.CourseModel;
import sina.com.cn.courseplugin.tools.LoadMoreFooter;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.baseCommon.HeaderFooterAdapter;
import sina.com.cn.courseplugin.ui.view.ClassTypePopup;
import sina.com.cn.courseplugin.ui.view.CourseFilterPopup;
import sina.com.cn.courseplugin.ui.view.RecyclerOnScrollListener;

public class Lcs_Course_Fragment extends CourseBaseFragment {
    public SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CourseListAdapter courseAdapter;
    private HeaderFooterAdapter wrapperAdapter;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;
    private LinearLayout priceChoice;    //价格筛选
    private LinearLayout typeChoice;    //状态筛选
    private ImageView arrowPrice, arrowType;
    /**
     * Dimmed backdrop made visible while either filter popup is open and hidden again by that
     * popup's dismiss listener.
     */
    private RelativeLayout popublayout;
    /**
     * Both popups are built on the first click of their button and reused afterwards, so each
     * keeps the option colours set by the click listeners below.
     */
    private CourseFilterPopup pricePopup;
    private ClassTypePopup typePopup;
    private TextView priceText, typeText;
    private LinearLayout emptyLayout;

    /**
     * Page number for the next request: reset to 1 by every refresh and raised by one after each
     * response that has rows.
     */
    private int pageIndex = 1;
    /**
     * Rows asked for per page; it is sent to the API as the text "10".
     */
    private int pageSize = 10;

    /**
     * Filter strings sent with every request; they stay "" until the user picks an option, then
     * hold values such as "all", "charge" or "free".
     */
    private String priceFilter = "";
    private String typeFilter = "";
    private String categoryId = "";

    /**
     * Label the filter button shows once its popup closes; the click listeners overwrite it with
     * the chosen option's label, so the choice survives the dismiss reset.
     */
    private String typeTest = "状态筛选";
    private String priceTest = "价格筛选";


    /**
     * For the system, which recreates the fragment with this constructor and its saved arguments.
     */
    public Lcs_Course_Fragment() {
        super();
    }

    /**
     * categoryId is sent with every list request and with every filter analytics call. It is kept
     * in the arguments too, so a recreated fragment lists the same category.
     */
    public Lcs_Course_Fragment(String categoryId) {
        super();
        this.categoryId = categoryId;
        Bundle arguments = new Bundle();
        arguments.putString("category_id", categoryId);
        setArguments(arguments);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lcs_fragment_all;
    }

    @Override
    public void loadData() {
        // Read from the arguments rather than relying on the field, because a fragment recreated
        // through the no-argument constructor only has its arguments.
        categoryId = getArguments().getString("category_id");
        priceChoice = (LinearLayout) findViewInContent(R.id.lcs_price_choice);
        typeChoice = (LinearLayout) findViewInContent(R.id.lcs_type_choice);
        arrowPrice = (ImageView) findViewInContent(R.id.arrow_price);
        arrowType = (ImageView) findViewInContent(R.id.arrow_type);
        priceText = (TextView) findViewInContent(R.id.priceTextview);
        typeText = (TextView) findViewInContent(R.id.typeTextview);
        refreshLayout = (SmartRefreshLayout) findViewInContent(R.id.swip_all);
        recyclerView = (RecyclerView) findViewInContent(R.id.all_recyclerview);
        popublayout = (RelativeLayout) findViewInContent(R.id.popublackbg);
        emptyLayout = (LinearLayout) findViewInContent(R.id.empty_layout);
        setupListeners();
        // The first load sends empty filters, which match the initial values of priceFilter and
        // typeFilter.
        loadCourses(true, false, categoryId, "", "");
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh keeps whatever filters are chosen and starts again from page 1.
                loadCourses(true, false, categoryId, priceFilter, typeFilter);
            }
        });
        //使用线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        courseAdapter = new CourseListAdapter(getContext(), categoryId);
        // The course adapter is wrapped so that footer rows can follow the course rows, and it is
        // handed the wrapper so it can reach the outer adapter.
        wrapperAdapter = new HeaderFooterAdapter(manager, courseAdapter);
        courseAdapter.setWrapperAdapter(wrapperAdapter);
        loadMoreFooter = new LoadMoreFooter(getContext());
        footerView = loadMoreFooter.getView();
        // One footer view is added once and reused by every load, which only changes its text,
        // state and visibility.
        wrapperAdapter.addFooter(footerView);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(new RecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(int newState) {
                super.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //如果滑到顶部需要设置为可刷新,需要滑出item为true,否则为false
                if (isSlideToTop(recyclerView)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }

            //判断滑动到顶部,RecyclerView不能向上滑动的时候为滑动到顶部
            protected boolean isSlideToTop(RecyclerView recyclerView) {
                if (recyclerView != null) {
                    if (recyclerView.computeVerticalScrollOffset() <= 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onBottom() {
                super.onBottom();
                // The spinner is switched on before the request; both the success and failure
                // paths of loadCourses turn it off again.
                loadMoreFooter.setLoading(true);
                loadCourses(false, true, categoryId, priceFilter, typeFilter);
            }
        });

        typeChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the type button and points its arrow up while the popup is open; the
                // dismiss listener below puts both back.
                typeText.setTextColor(getContext().getResources().
                        getColor(R.color.lcs_red));
                arrowType.setImageResource(R.drawable.course_arrow_up);
                //价格筛选弹窗已创建时先关闭
                if (pricePopup != null) {
                    pricePopup.dismiss();
                }
                // Created once and then reused, so later opens show the option highlighted by the
                // last choice.
                if (typePopup == null)
                    typePopup = new ClassTypePopup(getActivity(), typeClickListener);
                typePopup.showAsDropDown(typeChoice, 0, 0);
                popublayout.setVisibility(View.VISIBLE);
                // The listener is set again on every open, replacing the previous one; on close it
                // hides the backdrop and restores the label from typeTest along with the grey
                // colour and down arrow.
                typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popublayout.setVisibility(View.GONE);
                        typeText.setText(typeTest);
                        typeText.setTextColor(getContext().getResources().
                                getColor(R.color.color_808080));
                        arrowType.setImageResource(R.drawable.course_down_icon);
                    }
                });
            }
        });
        priceChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceText.setTextColor(getContext().getResources().
                        getColor(R.color.lcs_red));
                arrowPrice.setImageResource(R.drawable.course_arrow_up);
                // Closes the type popup so that only one dropdown is open at a time.
                if (typePopup != null) {
                    typePopup.dismiss();
                }
                if (pricePopup == null)
                    pricePopup = new CourseFilterPopup(getActivity(), priceClickListener);
                pricePopup.showAsDropDown(priceChoice, 0, 0);
                popublayout.setVisibility(View.VISIBLE);
                pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popublayout.setVisibility(View.GONE);
                        priceText.setText(priceTest);
                        priceText.setTextColor(getContext().getResources().
                                getColor(R.color.color_808080));
                        arrowPrice.setImageResource(R.drawable.course_down_icon);
                    }
                });
            }
        });

    }

    /**
     * 加载课程列表
     */
    private void loadCourses(boolean isRefresh, boolean isLoadMore, String categoryId, String priceFilter,
                             String typeFilter) {
        // Only a refresh resets the page and shows the full loading indicator; a load-more keeps
        // the current page number and relies on the footer spinner instead.
        if (isRefresh) {
            pageIndex = 1;
            showLoading();
        }

        // The page number is sent as text, so a refresh requests page 1 and the next load-more
        // requests page 2. The index advances only when a page with rows arrives, so a failed or
        // empty load-more asks for the same page again.
        CourseApi.getCourseList(Lcs_Course_Fragment.class.getSimpleName(), "list", categoryId,
                "" + pageIndex, "" + pageSize, priceFilter, typeFilter, new ApiCallback<CourseModel>() {
                    @Override
                    public void onSuccess(CourseModel model) {
                        // Ends the pull-to-refresh animation on every successful response,
                        // whichever path started the request.
                        refreshLayout.finishRefresh();
                        // A null model, a null list or a list of zero rows all count as empty. A
                        // refresh then swaps the list for the empty layout, a load-more marks the
                        // footer with the no-more text, and in both cases pageIndex is left
                        // unchanged.
                        if (model == null || model.list == null || model.list.size() <= 0) {
                            if (isRefresh) {
                                dismissLoading();
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else if (isLoadMore) {
                                loadMoreFooter.setLoading(false);
                                loadMoreFooter.setStateAndText(0, "没有更多");
                            }
                            return;
                        }
                        // For example, a refresh that returns 10 rows moves pageIndex from 1 to 2,
                        // so the next onBottom requests "2".
                        pageIndex++;
                        // The footer is made visible again here because a failed refresh hides it.
                        loadMoreFooter.getView().setVisibility(View.VISIBLE);
                        loadMoreFooter.setStateAndText(0, "加载更多");
                        emptyLayout.setVisibility(View.GONE);
                        // Every caller in this class passes exactly one of isRefresh and
                        // isLoadMore as true: a refresh replaces the adapter's rows, while a
                        // load-more appends to them.
                        if (isRefresh) {
                            dismissLoading();
                            recyclerView.setVisibility(View.VISIBLE);
                            loadMoreFooter.setState(0);
                            courseAdapter.setData(model.list);
                            // The response's sys_time is handed to the adapter after each page
                            // that has rows, both on refresh and on load-more.
                            courseAdapter.setFilter(model.sys_time);
                        }
                        if (isLoadMore) {
                            recyclerView.setVisibility(View.VISIBLE);
                            loadMoreFooter.setLoading(false);
                            loadMoreFooter.setStateAndText(0, "加载更多");
                            courseAdapter.addData(model.list);
                            courseAdapter.setFilter(model.sys_time);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        // A failed refresh hides the list and the footer and shows the empty
                        // layout, so nothing from an older page or filter stays on screen.
                        if (isRefresh) {
                            dismissLoading();
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            refreshLayout.finishRefresh();
                            loadMoreFooter.getView().setVisibility(View.GONE);
                            Toast.makeText(activity, "网络异常,无法刷新", Toast.LENGTH_SHORT).show();
                        } else {
                            // A failed load-more keeps the rows already shown and puts the
                            // load-more text back on the footer; since pageIndex did not advance,
                            // the next scroll to the bottom retries the same page.
                            loadMoreFooter.setLoading(false);
                            loadMoreFooter.showLoadMoreText();
                            Toast.makeText(activity, "网络异常,加载失败", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Handles a click on one of the three price options: it updates the button label and popup
     * highlight, stores the filter value and reloads from page 1.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first is fine because the dismiss listener restores the label from
            // priceTest, and priceTest is set to the new label below, so the button ends up
            // showing the chosen option.
            pricePopup.dismiss();
            switch (v.getId()) {
                case R.id.pop_all:
                    priceText.setText("全部");
                    priceTest = "全部";
                    priceText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowPrice.setImageResource(R.drawable.course_down_icon);
                    // "all" is sent once the user has explicitly chosen the all option; before any
                    // choice the filter is the empty string.
                    priceFilter = "all";
                    pricePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    pricePopup.payText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    pricePopup.freeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    // Reloads with the new price filter and the type filter currently held in the
                    // field, so the two filters combine.
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
                case R.id.pop_pay:
                    priceText.setText("付费");
                    priceTest = "付费";
                    pricePopup.payText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    pricePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    pricePopup.freeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    priceText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowPrice.setImageResource(R.drawable.course_down_icon);
                    priceFilter = "charge";
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
                case R.id.pop_free:
                    priceText.setText("免费");
                    priceTest = "免费";
                    pricePopup.freeText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    pricePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    pricePopup.payText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    priceText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowPrice.setImageResource(R.drawable.course_down_icon);
                    priceFilter = "free";
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
            }
            //点击事件打点
            RemoteServiceManager.getInstance().clickAnalyzePriceOfScreening(priceFilter, categoryId);
        }
    };

    /**
     * Handles a click on one of the four state options in the same way: it updates the label and
     * highlights, then stores one of "all", "before", "ing" or "end" in typeFilter and reloads
     * from page 1.
     */
    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // As with the price popup, typeTest is updated below, so the label the dismiss
            // listener restores is always the new choice.
            typePopup.dismiss();
            switch (v.getId()) {
                case R.id.classtype_all:
                    typeText.setText("全部");
                    typeTest = "全部";
                    typePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    typePopup.sellText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.openText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.overText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowType.setImageResource(R.drawable.course_down_icon);
                    typeFilter = "all";
                    // Reloads with the new state filter combined with the price filter currently
                    // held in priceFilter.
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
                case R.id.classtype_sell:
                    typeText.setText("预售中");
                    typeTest = "预售中";
                    typePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.sellText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    typePopup.openText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.overText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowType.setImageResource(R.drawable.course_down_icon);
                    // The pre-sale label maps to "before", the ongoing label to "ing" and the
                    // finished label to "end"; these strings are what CourseApi receives.
                    typeFilter = "before";
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
                case R.id.classtype_open:
                    typeText.setText("开课中");
                    typeTest = "开课中";
                    typePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.sellText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.openText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    typePopup.overText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowType.setImageResource(R.drawable.course_down_icon);
                    typeFilter = "ing";
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
                case R.id.classtype_over:
                    typeText.setText("已结课");
                    typeTest = "已结课";
                    typePopup.allText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.sellText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.openText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    typePopup.overText.setTextColor(getContext().getResources().
                            getColor(R.color.lcs_red));
                    typeText.setTextColor(getContext().getResources().
                            getColor(R.color.color_808080));
                    arrowType.setImageResource(R.drawable.course_down_icon);
                    typeFilter = "end";
                    loadCourses(true, false, categoryId, priceFilter, typeFilter);
                    break;
            }
            //点击事件打点
            RemoteServiceManager.getInstance().clickAnalyzeItemOfScreening(typeFilter, categoryId);
        }
    };
}
