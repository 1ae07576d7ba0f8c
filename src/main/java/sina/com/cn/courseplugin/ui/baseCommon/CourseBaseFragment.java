/*
 * Base fragment that inflates the subclass layout from getLayoutId into the content container of a
 * common layout with an empty-view stub, and keeps that view when the fragment's view is
 * recreated. firstLoad drives both parts: until the first onStart, onCreateView builds views
 * afresh, and after it the stored contentView is reused. loadData runs once, on the first onStart
 * that finds an attached activity.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.commonuilib.utils.ProgressDialogUtil;

import sina.com.cn.courseplugin.R;

public abstract class CourseBaseFragment extends Fragment {
    protected boolean firstLoad = true;
    protected View contentView;
    protected View contentLayout;
    protected ViewStub emptyViewStub;
    protected Activity activity;
    public int screenWidth;
    public int screenHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While firstLoad is true a new view is built on each call; afterwards one is built only
        // if none exists, otherwise the kept view is detached from its old parent, because a view
        // that still has a parent cannot be added to a new container.
        if (firstLoad) {
            initViews(inflater, container, savedInstanceState);
        } else if (contentView == null) {
            initViews(inflater, container, savedInstanceState);
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // attachToRoot is false, so the fragment manager attaches the returned view itself.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_course_base, container, false);
        contentLayout = contentView.findViewById(R.id.base_content_layout);
        emptyViewStub = contentView.findViewById(R.id.base_course_empty_layout);
        // The subclass layout is inflated straight into base_content_layout, so findViewInContent
        // can reach its views through contentView.
        inflater.inflate(getLayoutId(), (ViewGroup) contentView.findViewById(R.id.base_content_layout));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        // firstLoad is cleared before loadData so the load runs only once; with no activity the
        // load is skipped and firstLoad stays true for a later onStart.
        if (firstLoad && this.getActivity() != null) {
            firstLoad = false;
            loadData();
        }
        super.onStart();
    }

    /**
     * Searches contentView, so calling this before onCreateView throws NullPointerException; T is
     * inferred from the caller's target type.
     */
    protected <T extends View> T findViewInContent(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Opens the host's personal home page activity by component name, passing uid as the p_uid
     * extra.
     */
    public void openPersonalHome(String uid) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LcsPersonalHomePageActivity"));
        intent.putExtra("p_uid", uid);
        startActivity(intent);

    }

    public abstract void loadData();

    public abstract int getLayoutId();

    public void showLoading() {
        ProgressDialogUtil.showLoading(getActivity());
    }

    public void dismissLoading() {
        ProgressDialogUtil.dismiss(getActivity());
    }

}
