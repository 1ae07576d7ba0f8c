/*
 * Shows a paged list of comments for the course whose id the host InfinityCourseActivity holds,
 * and opens a rating dialog for users allowed to comment. loadData builds a RecyclerView with a
 * HeaderFooterAdapter wrapping CommentAdapter plus a load-more footer, then fetches page one.
 * Scrolling to the bottom fetches later pages through the same loadComments path, which shares the
 * page counter and the comments list. The fragment reads and writes purchaseState, commentState
 * and commDialogBlackBg on the host, so every cast assumes that activity. A saved comment reloads
 * the list, and so does an EventBus event with code 4353 until onDestroy unregisters.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.CommentAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.CommentModel;
import sina.com.cn.courseplugin.tools.LoadMoreFooter;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;
import sina.com.cn.courseplugin.ui.baseCommon.HeaderFooterAdapter;
import sina.com.cn.courseplugin.ui.view.CommentDialog;
import sina.com.cn.courseplugin.ui.view.RecyclerOnScrollListener;

public class CommentFragment extends CourseBaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private TextView commentButton;
    private CommentDialog commentDialog;
    private HeaderFooterAdapter adapter;//包装适配器，添加尾部
    private LoadMoreFooter footer;
    private View footerView;
    /**
     * Backing list for refreshes: on a refresh it is cleared and refilled, optionally starting
     * with an extra first row, then handed to the adapter. Appended pages go straight to the
     * adapter with addData and are not added here.
     */
    List<CommentModel.DataBean> comments = new ArrayList<>();
    /**
     * Next page to request, counted from 1. A refresh resets it to 1 and each non-empty reply
     * advances it. After a refresh loads page 1 it reads 2, so the next bottom scroll asks for
     * page 2. An empty reply leaves it unchanged.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    public void loadData() {
        // Views must exist before loadComments runs, because its callback writes to the footer,
        // the list and the empty-state views. An empty courseId skips the first fetch.
        initViews();
        if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
            loadComments(true, false, ((InfinityCourseActivity) getActivity()).courseId);
        }
        // This registration is balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Public entry for a full reload from page 1, used after a comment is saved. It does nothing
     * while the host's courseId is empty.
     */
    public void refreshComments() {
        if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
            loadComments(true, false, ((InfinityCourseActivity) getActivity()).courseId);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewInContent(R.id.com_recyclerview);
        commentButton = (TextView) findViewInContent(R.id.lin_comment1);
        commentButton.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        commentAdapter = new CommentAdapter(getContext());
        // The wrapper places the footer row after the comment rows, and CommentAdapter gets a
        // reference back to the wrapper through setWrapperAdapter.
        adapter = new HeaderFooterAdapter(manager, commentAdapter);
        commentAdapter.setWrapperAdapter(adapter);
        // The footer view is part of the list from the start; loadComments makes it visible and
        // sets its text once a page with data arrives.
        footer = new LoadMoreFooter(getContext());
        footerView = footer.getView();
        adapter.addFooter(footerView);
        recyclerView.setAdapter(adapter);
        // Taps reported by the adapter's listener open the same dialog as the bottom comment
        // button.
        commentAdapter.setListener(new CommentAdapter.ClickListener() {
            @Override
            public void onclick() {
                showCommentDialog();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerOnScrollListener() {
            @Override
            public void onScrollStateChanged(int newState) {
                super.onScrollStateChanged(newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list is enabled only while its vertical scroll offset is 0 or less, meaning
                // it is scrolled to the very top, and disabled at any other position.
                if (isSlideToTop(recyclerView)) {//滑动到顶部
                    recyclerView.setEnabled(true);
                } else {
                    recyclerView.setEnabled(false);
                }
            }

            protected boolean isSlideToTop(RecyclerView recyclerView) {
                return recyclerView != null && recyclerView.computeVerticalScrollOffset() <= 0;
            }

            @Override
            public void onBottom() {
                super.onBottom();
                footer.setLoading(true);
                if (!((InfinityCourseActivity) getActivity()).courseId.isEmpty()) {
                    loadComments(false, true, ((InfinityCourseActivity) getActivity()).courseId);
                }

            }
        });
    }

    /**
     * 加载用户评论列表
     */
    private void loadComments(final boolean isref, final boolean isAdd, String courseId) {
        // isref restarts paging from page 1 and rebuilds the list, while isAdd appends the reply.
        // loadData, refreshComments and the event handler pass (true, false); onBottom passes
        // (false, true).
        if (isref) {
            page = 1;
        }
        // Requests 10 comments for the course at the current page, tagged with this class's simple
        // name.
        CourseApi.getCourseComments(CommentFragment.class.getSimpleName(), "10", courseId, page, new ApiCallback<CommentModel>() {
            @Override
            public void onSuccess(CommentModel commentModel) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                // A reply counts as having data only when the model and its data list are non-null
                // and the list holds at least one item. Anything else takes the empty branch
                // below.
                if (commentModel != null && commentModel.getData() != null && commentModel.getData().size() > 0) {
                    footer.getView().setVisibility(View.VISIBLE);
                    footer.setStateAndText(0, "加载更多");
                    // page advances before the refresh and append branches, so either path
                    // requests the following page next time.
                    page++;
                    if (isref) {
                        recyclerView.setVisibility(View.VISIBLE);
                        findViewInContent(R.id.lin_no_comment).setVisibility(View.GONE);
                        findViewInContent(R.id.lin_can_comment).setVisibility(View.GONE);
                        footer.setState(0);
                        comments.clear();
                        // When LoginChecker.isLoginError(-1001) is false and the reply's is_buy is
                        // 1, the host's purchaseState becomes 1. A row with comment_type -1,
                        // carrying the user's star and comment state, is then put ahead of the
                        // fetched comments. showCommentDialog reads getUser_is_comment from index
                        // 0 of this list.
                        if ((!LoginChecker.isLoginError(-1001)) && (commentModel.getIs_buy() == 1)) {
                            ((InfinityCourseActivity) getActivity()).purchaseState = 1;
                            CommentModel.DataBean dataBean = new CommentModel.DataBean();
                            dataBean.setUser_comment_star(commentModel.getComment_star());
                            dataBean.setUser_is_comment(commentModel.getIs_comment());
                            dataBean.setComment_type(-1);
                            comments.add(dataBean);
                        }
                        comments.addAll(commentModel.getData());
                        commentAdapter.setData(comments);
                    }
                    if (isAdd) {
                        recyclerView.setVisibility(View.VISIBLE);
                        footer.setLoading(false);
                        footer.setStateAndText(0, "加载更多");
                        commentAdapter.addData(commentModel.getData());
                    }
                } else {
                    // An empty appended page only switches the footer text to the no-more message
                    // and keeps the current rows. page does not advance, so a later bottom scroll
                    // asks for the same page again.
                    if (isAdd) {
                        footer.setLoading(false);
                        footer.setStateAndText(0, "没有更多");
                    } else {
                        // An empty first page hides the list and shows one of two empty-state
                        // views. When is_buy is 1 it shows the can-comment view and sets the
                        // host's purchaseState to 1; otherwise it shows the no-comment view.
                        if (commentModel.getIs_buy() == 1) {
                            ((InfinityCourseActivity) getActivity()).purchaseState = 1;
                            findViewInContent(R.id.lin_can_comment).setVisibility(View.VISIBLE);
                            findViewInContent(R.id.lin_no_comment).setVisibility(View.GONE);
                        } else {
                            findViewInContent(R.id.lin_no_comment).setVisibility(View.VISIBLE);
                            findViewInContent(R.id.lin_can_comment).setVisibility(View.GONE);
                        }
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The footer leaves its loading state, so the next scroll to the bottom asks for
                // the same page again.
                footer.setLoading(false);
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the bottom comment button is handled; other ids fall through to the no-op default.
        switch (view.getId()) {
            case R.id.lin_comment1:
                showCommentDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 评分dialog
     */
    private void showCommentDialog() {
        if (!LoginChecker.checkLogin(getActivity())) {
            // The dialog opens only when checkLogin returns false and the host's purchaseState is
            // 1. In addition, either the header row says the user has not commented yet, or the
            // host's commentState is still 0.
            if ((comments != null && comments.size() > 0 && comments.get(0).getUser_is_comment() == 0 && ((InfinityCourseActivity) getActivity()).purchaseState == 1 || ((InfinityCourseActivity) getActivity()).purchaseState == 1 && ((InfinityCourseActivity) getActivity()).commentState == 0)) {
                // The dialog is created on first use and reused on later opens.
                if (commentDialog == null) {
                    commentDialog = new CommentDialog(getActivity());
                }
                ((InfinityCourseActivity) getActivity()).commDialogBlackBg.setVisibility(View.VISIBLE);
                commentDialog.show();
                commentDialog.setCommentListener(new CommentDialog.CommentListener() {
                    @Override
                    public void close(CommentDialog dialog) {
                        // Dismissing fires the OnDismissListener, which hides the host's dim
                        // background.
                        commentDialog.dismiss();
                    }

                    @Override
                    public void commit(CommentDialog dialog, EditText editText, int ratingLevel, final String message) {
                        // The course id is read from the host at submit time, and the rating level
                        // is sent as its decimal string.
                        CourseApi.saveCourseComment(CommentFragment.class.getSimpleName(), message, ((InfinityCourseActivity) getActivity()).courseId, ratingLevel + "", new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // The page may have been left before the reply arrives.
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
                                ((InfinityCourseActivity) getActivity()).commentState = 1;
                                refreshComments();//刷新评论列表
                                ((InfinityCourseActivity) getActivity()).postRefreshEvent();
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((InfinityCourseActivity) getActivity()).commDialogBlackBg.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultCode event) {
        // Only code 4353 is handled: it reloads the list from page 1 when the host has a course
        // id. Other codes are ignored.
        switch (event.getCode()) {
            case 4353:
                if (!((InfinityCourseActivity) getActivity()).courseId.equals("")) {
                    loadComments(true, false, ((InfinityCourseActivity) getActivity()).courseId);//刷新列表
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadData, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
