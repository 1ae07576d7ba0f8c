/*
 * Hosts one video player above a two-tab pager (introduction and catalog) and decides whether and
 * how a lesson plays. loadData binds the views, reads the course ids and the launch source from
 * the intent, builds the tabs and attaches the listeners. The public setCourseInfo and playVideo
 * supply the course data and the lesson to play: playVideo checks price, login, phone binding and
 * purchase status, then hands off to handleNetworkState, which plays at once on wifi, asks first
 * on mobile data and shows a toast when there is no network. screenOrientation is the shared flag
 * that the fullscreen button, the back key and onConfigurationChanged use to switch between the
 * portrait and landscape layouts.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.replugin.RePlugin;
import com.pelrezo.framework.network.net.util.NetworkUtils;
import com.pelrezo.framework.network.volley.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.TabPagerAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.CenterTitleDialog;
import sina.com.cn.courseplugin.tools.DialogHelper;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;
import sina.com.cn.courseplugin.ui.fragment.CourseCatalogPlayFragment;
import sina.com.cn.courseplugin.ui.fragment.IntroductionPlayerFragment;
import sina.com.cn.courseplugin.ui.view.CustomDialog;
import sina.com.cn.courseplugin.ui.view.PlayerLayout;
import sina.com.cn.courseplugin.ui.view.ViewIndicator;

/**
 * Description: 统一播放界面
 */
public class PlayerCourseActivity extends BaseCourseActivity implements ViewPager.OnPageChangeListener {
    private ViewIndicator viewIndicator;
    private ViewPager viewPager;
    private PlayerLayout playerLayout;
    private TextView lookBottomText;      //要是来自push消息，要有知道底部的按钮

    private RelativeLayout playBlackBg;
    private LinearLayout indicatorLayout;
    private RelativeLayout playRelaLayout;

    public String courseId = "";              //课程id
    public String classId = "";               //课节id
    public String courseType = "";
    public String videoUrl = "";
    public String courseTitle = "";
    public String jumpType = "";              // 跳转来源，如 push

    private List<ViewIndicator.IndicatorTab> indicatorTabs = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private PlayerCourseActivity.SettingsObserver settingsObserver;
    private InfinityModel courseInfo;

    /**
     * Only the fullscreen button and onBackPressed write this flag, and onConfigurationChanged
     * picks the layout from it rather than from the new configuration.
     */
    private int screenOrientation = 0;                          //0 为竖屏  1 为横屏
    /**
     * Read by both screen layouts to decide whether to touch the look-bottom button; initData sets
     * it for push launches and onPageSelected resets it as tabs change.
     */
    private boolean isPushJump = false;
    public int chapterIndex;
    public int lessonIndex;
    public int lessonIsBuy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseplayer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Values other than 0 and 1 change nothing, but only 0 and 1 are ever assigned.
        if (screenOrientation == 1) {
            setFullScreenLayout();
        } else if (screenOrientation == 0) {
            setNormalScreenLayout();
        }
    }

    public void setFullScreenLayout() {
        // Fullscreen hides the status bar, the tab strip and the share button, and swaps the back
        // and fullscreen icons for their landscape versions.
        playerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);  //隐藏状态栏
        indicatorLayout.setVisibility(View.GONE);
        playerLayout.backButton.setImageResource(R.mipmap.ic_full_back);
        playerLayout.shareButton.setVisibility(View.GONE);
        playerLayout.fullScreenButton.setImageResource(R.mipmap.course_fullscrence_icon_hen);
        // The look-bottom button changes only for push launches; otherwise it stays hidden in both
        // layouts.
        if (isPushJump) {
            lookBottomText.setVisibility(View.GONE);
        }
    }

    public void setNormalScreenLayout() {
        playerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//恢复系统界面显示
        indicatorLayout.setVisibility(View.VISIBLE);
        playerLayout.backButton.setImageResource(R.drawable.ic_white_back);
        playerLayout.shareButton.setVisibility(View.VISIBLE);
        playerLayout.fullScreenButton.setImageResource(R.mipmap.course_fullscrence_icon_defa);
        if (isPushJump) {
            lookBottomText.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        playerLayout.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        playerLayout.fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle acts only while the video view is on screen, so it does nothing
                // before playback has started. The flag is updated within the same click, before
                // the configuration callback that the orientation request triggers.
                if (playerLayout.videoView.isShown()) {
                    if (screenOrientation == 0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        screenOrientation = 1;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        screenOrientation = 0;
                    }
                }
            }
        });
        playerLayout.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseInfo != null) {
                    // Sharing is ignored until setCourseInfo has run; a missing planner_info
                    // passes null as the planner name.
                    openShareActivity(courseInfo.getCourse_id(), courseInfo.getTitle(), courseInfo.getPlanner_info() != null ? courseInfo.getPlanner_info().getName() : null, courseInfo.getSummary());
                    RemoteServiceManager.getInstance().clickShareLearn(courseInfo.getTitle());
                }
            }
        });
        lookBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is released before leaving, so playback stops. CLEAR_TOP together
                // with SINGLE_TOP brings back an InfinityCourseActivity already in the task rather
                // than stacking a new one, and finish removes this screen.
                if (courseInfo != null && !TextUtils.isEmpty(videoUrl)) {
                    playerLayout.releasePlayer();
                    Intent intent = new Intent();
                    intent.putExtra("course_id", courseInfo.getCourse_id());
                    intent.putExtra("type", courseInfo.getType());
                    intent.putExtra("title", courseInfo.getTitle());
                    intent.putExtra("video", courseInfo.getVideo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(PlayerCourseActivity.this, InfinityCourseActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSettingsObserver();
    }

    private void initData() {
        // A missing extra returns null, so fields that start as "" become null; for example, a
        // launch without jump_type leaves jumpType null, which the "push".equals checks treat as a
        // non-push launch.
        if (getIntent() != null) {
            courseId = getIntent().getStringExtra("course_id");
            classId = getIntent().getStringExtra("classID");
            courseType = getIntent().getStringExtra("type");
            jumpType = getIntent().getStringExtra("jump_type");
            // Hidden by default and shown again below only when jump_type is "push".
            lookBottomText.setVisibility(View.GONE);

            indicatorTabs.add(new ViewIndicator.IndicatorTab("介绍"));
            indicatorTabs.add(new ViewIndicator.IndicatorTab("目录"));
            fragments.add(new IntroductionPlayerFragment());
            fragments.add(new CourseCatalogPlayFragment());
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
            viewIndicator.bindTabs(1, indicatorTabs, viewPager);
            playerLayout.setShowTop(true);
            if ("push".equals(jumpType)) {   //push消息过来  底部要有查看底部的按钮
                isPushJump = true;
                lookBottomText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The share button and the purchase and look-bottom intents read this object; until it is set,
     * the share and look-bottom clicks do nothing.
     */
    public void setCourseInfo(InfinityModel courseInfo) {
        this.courseInfo = courseInfo;
    }

    private void bindViews() {
        // loadData calls this before initData and bindListeners, both of which dereference the
        // views looked up here.
        getSupportActionBar().hide();
        viewIndicator = (ViewIndicator) findViewById(R.id.play_view_indicator);
        viewPager = (ViewPager) findViewById(R.id.play_viewpager);
        playerLayout = (PlayerLayout) findViewById(R.id.playerlayout);
        lookBottomText = (TextView) findViewById(R.id.lookbottom);
        playBlackBg = (RelativeLayout) findViewById(R.id.playblackbg);
        indicatorLayout = (LinearLayout) findViewById(R.id.rela_indicator);
        playRelaLayout = (RelativeLayout) findViewById(R.id.rela_play);
    }

    @Override
    public void loadData() {
        // The order is required: views first, then intent data and tabs, then listeners, which use
        // lookBottomText and playerLayout.
        bindViews();
        initData();
        bindListeners();
    }

    /**
     * NetworkUtils supplies ntype. A price of exactly 0.0 skips every account check. For a paid
     * lesson, the checks run only when LoginChecker.checkLogin returns false: an unbound phone
     * opens the verification dialog, courseStatus 0 opens the purchase prompt, and any other
     * status plays. For example, price 9.9 with the phone bound and courseStatus 1 goes to
     * handleNetworkState.
     */
    public void playVideo(String videourl, int courseStatus, String classID, double price) {
        int ntype = NetworkUtils.getNetworkType(getActivityContext());  //0 没有网络，1 wifi，2~4 移动网络

        if (price == 0.0) {   // 免费的课程直接播放
            handleNetworkState(ntype, videourl, classID);
        } else {
            if (!LoginChecker.checkLogin(getActivityContext())) {
                if (!RemoteServiceManager.getInstance().isBoundPhone()) {
                    showVerifyDialog();
                } else if (courseStatus == 0) {
                    // The black background covers the player while the dialog is up, and both
                    // buttons remove it.
                    playBlackBg.setVisibility(View.VISIBLE);
                    DialogHelper.showDialog(getActivityContext(), "取消", R.color.B2B2B2, "购买", R.color.bule, "暂无播放权限", "请先购买课程后再查看", new DialogHelper.DialogCallback() {
                        @Override
                        public void sure(CenterTitleDialog dialog, View view) {
                            playBlackBg.setVisibility(View.GONE);
                            // The purchase button stops the player and opens
                            // InfinityCourseActivity with the same extras and flags as the
                            // look-bottom button.
                            playerLayout.releasePlayer();
                            Intent intent = new Intent();
                            intent.putExtra("course_id", courseInfo.getCourse_id());
                            intent.putExtra("type", courseInfo.getType());
                            intent.putExtra("title", courseInfo.getTitle());
                            intent.putExtra("video", courseInfo.getVideo());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClass(PlayerCourseActivity.this, InfinityCourseActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void cancel(CenterTitleDialog dialog, View view) {
                            playBlackBg.setVisibility(View.GONE);
                        }
                    });
                } else {
                    handleNetworkState(ntype, videourl, classID);
                }
            }
        }
    }

    private void handleNetworkState(int ntype, String videourl, final String classID) {
        // On wifi the old player is released before requestPlay, so only one stream is active; the
        // statistics call is tagged with InfinityCourseActivity's simple name and its response is
        // ignored.
        if (ntype == 1 && videourl != null) {
            playerLayout.releasePlayer();
            playerLayout.requestPlay(videourl);
            CourseApi.getCourseStatistics(InfinityCourseActivity.class.getSimpleName(), classID, false, new ApiCallback<String>() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        } else if (2 == ntype || 3 == ntype || 4 == ntype) {
            playBlackBg.setVisibility(View.VISIBLE);
            DialogHelper.showDialog(getActivityContext(), "取消", R.color.B2B2B2, "继续播放", R.color.bule, "你正在使用非WI-FI网络", "观看视频会消耗流量,建议在WIFI环境下观看", new DialogHelper.DialogCallback() {
                @Override
                public void sure(CenterTitleDialog dialog1, View view) {
                    playBlackBg.setVisibility(View.GONE);
                    // Playing after confirmation repeats the wifi path: release, requestPlay, then
                    // the same statistics call.
                    if (playerLayout != null) {
                        playerLayout.releasePlayer();
                        playerLayout.requestPlay(videourl);
                        final String modelName = InfinityCourseActivity.class.getSimpleName();
                        CourseApi.getCourseStatistics(modelName, classID, false, new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String response) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                            }
                        });
                    }
                }

                @Override
                public void cancel(CenterTitleDialog dialog, View view) {
                    playBlackBg.setVisibility(View.GONE);
                }
            });
        } else if (ntype == 0) {
            // Only type 0 gets feedback; any ntype outside 0 to 4 is ignored without a message.
            Toast.makeText(getActivityContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The positive button opens VerifyPhoneNumberActivity by class name string in the package from
     * RePlugin.getHostContext(); both buttons dismiss the dialog.
     */
    private void showVerifyDialog() {
        final CustomDialog materialDialog = new CustomDialog(this);
        materialDialog.setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.VerifyPhoneNumberActivity"));
                startActivity(intent);
                materialDialog.dismiss();
            }
        }).setNegativeButton("任性拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        }).setMessage("抱歉！您还没有认证个人信息！认证个人信息后才可参与讨论！").setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        }).show();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and the settings observer removed, which undoes the registration
        // made in onResume.
        if (playerLayout != null) {
            playerLayout.setStop();
        }
        unregisterSettingsObserver();
    }

    @Override
    protected void onDestroy() {
        // The player is released and marked inactive before the base class tears down the
        // activity.
        playerLayout.releasePlayer();
        playerLayout.isActive = false;
        super.onDestroy();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public int pagerPosition;

    @Override
    public void onPageSelected(int position) {
        // Tab 1 is the catalog: for a push launch it shows the look-bottom button and sets the
        // flag again. Any other tab hides the button and clears the flag, so a later layout switch
        // does not bring it back there.
        if (position == 1) {  //目录
            if ("push".equals(jumpType)) {
                lookBottomText.setVisibility(View.VISIBLE);
                isPushJump = true;
            }
        } else {
            isPushJump = false;
            lookBottomText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving; in portrait it releases the
        // player and finishes. The player's own back button also lands here.
        if (screenOrientation == 0) {
            playerLayout.releasePlayer();
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenOrientation = 0;
        }
    }

    private void registerSettingsObserver() {
        // A new observer is created on each resume and registered with descendants included, so a
        // change anywhere under Settings.System triggers onChange. The Handler is built on the
        // calling thread, which delivers those callbacks there.
        settingsObserver = new PlayerCourseActivity.SettingsObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    private void unregisterSettingsObserver() {
        // This removes the instance created in the most recent onResume.
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * 系统设置变化的监听
     */
    public class SettingsObserver extends ContentObserver {
        Context context;

        public SettingsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            playerLayout.setVod();
        }
    }
}
