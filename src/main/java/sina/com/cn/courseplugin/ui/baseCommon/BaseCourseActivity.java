/*
 * Base activity for the course plugin screens, which run inside a RePlugin host. On creation it
 * gives RemoteServiceManager a listener that forwards remote-load callbacks to the subclass's
 * loadData, then binds the service; onDestroy unbinds it. setContentView wraps every subclass
 * layout in a common layout with a toolbar holding title, share and back views, so toolbar,
 * shareButton and titleView are set only after setContentView. Other helpers start host activities
 * by component name, hide the keyboard, prompt for login and show or hide a progress dialog.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.a.PluginAppCompatActivity;
import com.sina.licaishi.commonuilib.utils.ProgressDialogUtil;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.view.CustomDialog;

public abstract class BaseCourseActivity extends PluginAppCompatActivity {

    /**
     * Assigned in onCreate, and setContentView(int) inflates through it, so subclasses must call
     * setContentView only after super.onCreate.
     */
    protected LayoutInflater layoutInflater;
    protected View contentLayout;
    protected ImageView shareButton;
    public Toolbar toolbar;
    protected TextView titleView;
    /**
     * Gates both the bind in onCreate and the unbind in onDestroy, so the two calls stay paired.
     */
    private boolean eventEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        if (eventEnabled) {
            // The listener calls back into this activity so that a remote-load event reaches the
            // subclass's loadData; it is registered before bindService, so it is already in place
            // when binding starts.
            RemoteServiceManager.getInstance().setRemoteLoadListener(new RemoteServiceManager.RemoteLoadListener() {
                @Override
                public void remoteload() {
                    BaseCourseActivity.this.loadData();
                }
            });
            RemoteServiceManager.getInstance().bindService(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventEnabled) {
            RemoteServiceManager.getInstance().unbindService(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public abstract void loadData();

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so layout_ attributes on the root of layoutResID are
        // ignored; the resulting view is then wrapped by setContentView(View).
        this.setContentView(layoutInflater.inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The window content becomes the common layout, not the given view; the given view is
        // added to that layout's base_content_layout container further down.
        super.setContentView(R.layout.course_base_activity);
        toolbar = (Toolbar) findViewById(R.id.course_toolbar);
        shareButton = (ImageView) findViewById(R.id.course_toolbar_share);
        titleView = (TextView) findViewById(R.id.course_toolbar_title);

        toolbar.setVisibility(View.VISIBLE);
        // Setting the toolbar as the support action bar routes android.R.id.home to
        // onOptionsItemSelected; the up arrow and default title are then hidden, so back goes
        // through main_back and the title through titleView.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_mine));
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
        }

        // Calls onBackPressed rather than finish, so any back handling a subclass overrides still
        // applies.
        findViewById(R.id.main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // the given view is placed inside the common toolbar layout
        contentLayout = findViewById(R.id.base_content_layout);
        ((ViewGroup) contentLayout).addView(view);
    }


    /**
     * The target is the host app's share activity, named by the host context's package plus a
     * fixed class name; the four arguments travel as the extras course_id, title, lcs and summary.
     */
    public void openShareActivity(String id, String title, String lcs, String mSummary) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.ShareTransParentActivity"));
        intent.putExtra("course_id", id);
        intent.putExtra("title", title);
        intent.putExtra("lcs", lcs);
        intent.putExtra("summary", mSummary);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item hides the soft keyboard before finishing and consumes the event by
        // returning true; other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Works only when some view has focus, because the window token comes from that view; with no
     * focus nothing happens, and any exception is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shareButton is found in setContentView, so calling this earlier throws NullPointerException.
     */
    public void hideShareButton() {
        shareButton.setVisibility(View.GONE);
    }

    /**
     * A null title is ignored and the current text stays.
     */
    public void setToolbarTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * The positive button first calls logout, then starts the host's login activity for a result
     * with request code 1001, then dismisses; the negative button only dismisses, and the dismiss
     * listener does nothing.
     */
    public void showLoginDialog() {
        final CustomDialog materialDialog = new CustomDialog(this);
        materialDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoteServiceManager.getInstance().logout();
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LoginActivity"));
                        startActivityForResult(intent, 1001);
                        materialDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                })
                .setMessage("您还没登录，是否登录？").show();
    }

    /**
     * Both loading helpers pass this activity to ProgressDialogUtil, which shows or dismisses the
     * dialog.
     */
    public void showLoading() {
        ProgressDialogUtil.showLoading(this);
    }

    public void dismissLoading() {
        ProgressDialogUtil.dismiss(this);
    }

}
