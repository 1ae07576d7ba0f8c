/*
 * Shows a course detail screen: a video header, swipeable tabs for introduction, an optional
 * catalog and comments, and a bottom purchase bar whose content depends on purchase and publish
 * state. Course data comes in from outside through setCourseModel and updateCourseState. These
 * fill the fields that the pay button, the lifecycle hooks and the subscription popup read later,
 * so setCourseModel must run before the user taps pay. A tap on pay leads to a host-app link page,
 * a free enrolment call, or the host app's pay confirmation screen; a successful result there
 * hides the bar and posts a refresh event on EventBus. Subscription courses get a popup offering
 * 1, 3, 6 or 12 month terms with per-term discounts parsed from the model, and a subscription
 * ending within a day shows a live countdown.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.network.net.util.NetworkUtils;
import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.ResultCode;
import com.pelrezo.framework.util.StringUtils;
import com.pelrezo.framework.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.TabPagerAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.StatisticsHelper;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;
import sina.com.cn.courseplugin.ui.fragment.CommentFragment;
import sina.com.cn.courseplugin.ui.fragment.CourseCatalogFragment;
import sina.com.cn.courseplugin.ui.fragment.IntroductionHaveTimeFragment;
import sina.com.cn.courseplugin.ui.fragment.IntroductionNoTimeFragment;
import sina.com.cn.courseplugin.ui.view.BuyNoTimeDialog;
import sina.com.cn.courseplugin.ui.view.CustomDialog;
import sina.com.cn.courseplugin.ui.view.EmptyPopup;
import sina.com.cn.courseplugin.ui.view.PlayerLayout;
import sina.com.cn.courseplugin.ui.view.ViewIndicator;

/**
 * Listens to app bar offsets so the live player can be swapped for a still snapshot while the
 * header is collapsed.
 */
public class InfinityCourseActivity extends BaseCourseActivity implements AppBarLayout.OnOffsetChangedListener {

    public ViewPager courseViewPager;
    /**
     * Kept in the same order as tabItems, because the pager adapter and the indicator both address
     * pages by index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    public TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infiniti_course);
        // The base toolbar is hidden; courseToolbar from this layout is used as the action bar.
        toolbar.setVisibility(View.GONE);
    }
    /**
     * Code 4353 with "refresh" goes to every subscriber on the default bus. It is posted after a
     * paid purchase, after free enrolment, on a non-1 RESULT_OK and when the subscription
     * countdown ends.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new ResultCode(4353, "refresh"));
    }
    /**
     * Set from the "course_id" extra; getStringExtra returns null when that extra is absent, so
     * this can become null.
     */
    public String courseId = "";

    /**
     * Only builds views and listeners. Course content arrives later through setCourseModel and
     * updateCourseState.
     */
    @Override
    public void loadData() {
        initViews();
        initListeners();
    }

    /**
     * Binds views, installs the layout's toolbar and reads the launch extras that pick the tab
     * set. The tab labels and fragments are added in matching order.
     */
    private void initViews() {
        priceText = (TextView) findViewById(R.id.text_price);
        priceMonthText = (TextView) findViewById(R.id.text_price_month);
        limitEndText = (TextView) findViewById(R.id.text_limit_end);
        coursePriceHintText = (TextView) findViewById(R.id.tv_course_price_hint);
        payButton = (Button) findViewById(R.id.btn_pay);
        bottomLayout = (LinearLayout) findViewById(R.id.lin_buttom);
        priceLayout = (LinearLayout) findViewById(R.id.lin_price);
        playFrame = (FrameLayout) findViewById(R.id.frame_play);
        playerLayout = (PlayerLayout) findViewById(R.id.gsvideoview);
        shareButton = (ImageView) findViewById(R.id.course_toolbar_share1);
        commDialogBlackBg = (RelativeLayout) findViewById(R.id.commdialog_balck_bg);
        commDialogBlackBgAlt = (RelativeLayout) findViewById(R.id.commdialog_balckk_bg);
        titleText = (TextView) findViewById(R.id.tv_title);
        courseToolbar = (Toolbar) findViewById(R.id.lcs_infinty_toolbar);
        screenshotView = (ImageView) findViewById(R.id.iv_screenshot);
        wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
        playGoneText = (TextView) findViewById(R.id.tv_play_gone);
        // setSupportActionBar must come first, or the getSupportActionBar calls below return null.
        setSupportActionBar(courseToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tabIndicator = (ViewIndicator) findViewById(R.id.infinity_view_indicator);
        courseViewPager = (ViewPager) findViewById(R.id.infinity_course_viewpager);
        appBarLayout = (AppBarLayout) findViewById(R.id.infinity_view_appbarlayout);
        tabItems = new ArrayList<>();
        // With no intent, no tabs or fragments are created and courseId stays "".
        if (getIntent() != null) {
            courseType = getIntent().getStringExtra("type");
            courseId = getIntent().getStringExtra("course_id");
            jumpType = getIntent().getStringExtra("jump_type");
            classId = getIntent().getStringExtra("classID");
            entryTag = getIntent().getStringExtra("tag");

            // Type "3" adds a catalog page at index 1, which onActivityResult switches to after a
            // purchase. Every other type gets two pages.
            if ("3".equals(courseType)) {
                tabItems.add(new ViewIndicator.IndicatorTab("介绍"));
                tabItems.add(new ViewIndicator.IndicatorTab("目录"));
                tabItems.add(new ViewIndicator.IndicatorTab("评价"));
                fragments.add(new IntroductionNoTimeFragment());
                fragments.add(new CourseCatalogFragment());
                fragments.add(new CommentFragment());
            } else {
                tabItems.add(new ViewIndicator.IndicatorTab("介绍"));
                tabItems.add(new ViewIndicator.IndicatorTab("评价"));
                fragments.add(new IntroductionHaveTimeFragment());
                fragments.add(new CommentFragment());
            }

            // Any exception while binding the adapter and indicator is printed and swallowed,
            // leaving the pager without tabs.
            try {
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
                courseViewPager.setAdapter(pagerAdapter);
                tabIndicator.bindTabs(0, tabItems, courseViewPager);
                appBarLayout.addOnOffsetChangedListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerLayout.fullScreenButton.setVisibility(View.GONE);
        }
        // Reports a view of this course; both callbacks are empty, so the outcome has no effect on
        // the screen.
        CourseApi.getCourseStatistics(InfinityCourseActivity.class.getSimpleName(), courseId, true, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
            }
        });
    }

    public RelativeLayout commDialogBlackBgAlt;

    private void initListeners() {
        // Stops playback before leaving. Title, planner name and description are "" until
        // updateCourseState fills them.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.setStop();
                openShareActivity(courseId, courseTitle, plannerName, shareDesc);
                RemoteServiceManager.getInstance().clickShareLearn(courseTitle);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. A non-empty tjPlannerFlag opens that link. A payPrice
                // of "-1", which updateCourseState sets for a zero price, enrols for free.
                // Anything else goes to onPayClick as a whole-course purchase (type 2). Before
                // updateCourseState runs, payPrice is still "-2" and is passed on as is.
                if (!LoginChecker.isLoginError(-1001)) {
                    if (!TextUtils.isEmpty(tjPlannerFlag)) {
                        if(playerLayout != null) {
                            playerLayout.stopPlayback();
                        }
                        openLinkDetail(tjPlannerFlag);
                    } else if ("-1".equals(payPrice)) {
                        buyCourse();
                    } else {
                        onPayClick(payPrice, null, null, 2);
                    }
                } else {
                    showLoginDialog();
                }
                // This runs on every click, whatever the branch taken. It reads courseModel, so
                // setCourseModel must have been called before the button can be used. Without
                // planner info the planner id and name are reported as null.
                RemoteServiceManager.getInstance().clickAnalyzeCourse(courseModel.getPlanner_info() != null ? courseModel.getPlanner_info().getP_uid() : null, courseModel.getPlanner_info() != null ? courseModel.getPlanner_info().getName() : null, courseModel.getTitle(), entryTag, courseModel.getIs_buy() + "");
            }
        });
    }

    /**
     * Opens a host-app screen by class name through the RePlugin host package, passing the URL as
     * base_url with share and close disabled.
     */
    private void openLinkDetail(String tjPlannerUrl) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
        intent.putExtra("isShowShare", false);
        intent.putExtra("isClose", false);
        intent.putExtra("base_url", tjPlannerUrl);
        startActivity(intent);
    }

    /**
     * Network type 0 shows a toast and does nothing else. Type 1 plays at once. Any other type
     * shows wifiLayout and plays only when playGoneText is tapped. A playState of 1 resumes
     * instead of requesting a new play. Only the type-1 branch skips an empty URL.
     */
    public void playVideo(final String vido) {
        int networkType = NetworkUtils.getNetworkType(getActivityContext());
        if (networkType == 0) {
            wifiLayout.setVisibility(View.GONE);
            Toast.makeText(getActivityContext(),"没有网络",Toast.LENGTH_SHORT).show();
        } else if (1 == networkType) {
            wifiLayout.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(vido)) {
                if(playerLayout.playState == 1){
                    playerLayout.setResume();
                }else{
                    playerLayout.requestPlay(vido);
                }
            }
        } else {
            wifiLayout.setVisibility(View.VISIBLE);
            playGoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(playerLayout.playState == 1){
                        playerLayout.setResume();
                    }else{
                        playerLayout.requestPlay(vido);
                    }
                }
            });
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it just delegates to back navigation.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Registers a fresh settings observer, paired with the unregister in onPause. onPause and
     * onStop release the player, so playback is requested again here, 500 ms later, on a Handler
     * tied to the main thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerSettingsObserver();
        if (!StringUtils.isEmpty(videoUrl)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerLayout.requestPlay(videoUrl);
                }
            }, 500);
        }
    }

    /**
     * An offset of 0 means the bar is fully expanded. There the live player is shown and the
     * snapshot hidden. Any other offset captures the player into screenshotView, makes the player
     * INVISIBLE so it keeps its space, and stops playback. Without a video URL nothing changes, so
     * the cover image set by updateCourseState stays put.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!StringUtils.isEmpty(videoUrl)) {
            if (verticalOffset == 0) {
                playerLayout.setVisibility(View.VISIBLE);
                if (!isExpanded) {
                    isExpanded = true;
                }
                screenshotView.setVisibility(View.GONE);
            } else {
                isExpanded = false;
                screenshotView.setVisibility(View.VISIBLE);
                screenshotView.setImageBitmap(getViewBitmap(playerLayout));
                playerLayout.setVisibility(View.INVISIBLE);
                if (!StringUtils.isEmpty(videoUrl)) {
                    playerLayout.setStop();
                }
            }
        }
    }

    /**
     * Releases the player only when there is a video; onStop repeats the same release.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!StringUtils.isEmpty(videoUrl)) {
            playerLayout.releasePlayer();
        }
        unregisterSettingsObserver();
    }

    /**
     * Returns the view's drawing cache, which can be null when the cache cannot be built, for
     * example for a view with zero size.
     */
    public Bitmap getViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!StringUtils.isEmpty(videoUrl)) {
            playerLayout.releasePlayer();
        }
    }

    /**
     * Marks the player inactive and cancels any countdown, so onTick and onFinish no longer touch
     * this screen. A NullPointerException here is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(playerLayout != null){
                playerLayout.isActive = false;
            }
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The model must not be null, or getP_uid throws. Copying the video URL here means a later
     * updateCourseState leaves the player and cover alone when the model has a video, because its
     * media block only runs while videoUrl is empty.
     */
    public void setCourseModel(InfinityModel model) {
        courseModel = model;
        plannerUid = courseModel.getP_uid();
        videoUrl = model.getVideo();
        tjPlannerFlag = model.getIs_tj_planner();
    }

    private String courseType;
    private Toolbar courseToolbar;
    public LinearLayout bottomLayout;
    private String coursePrice;
    private Button payButton;
    public LinearLayout priceLayout;
    public TextView priceText;
    public TextView priceMonthText;
    public TextView limitEndText;
    public TextView coursePriceHintText;
    private FrameLayout playFrame;
    public PlayerLayout playerLayout;
    /**
     * Starts at "-2". "-1" marks a free course that the pay button enrols directly; otherwise this
     * holds the price string.
     */
    private String payPrice = "-2";
    private String courseTitle = "";
    private String plannerName = "";
    private String videoUrl = "";
    private String shareDesc = "";
    /**
     * 0 means not bought in updateCourseState. A paid result or free enrolment sets it to 1.
     */
    public int purchaseState = 0;
    public int commentState = 0;
    public String jumpType = "";
    public String classId = "";
    public RelativeLayout commDialogBlackBg;
    public EmptyPopup emptyPopup;
    /**
     * Dismisses emptyPopup and logs a "dismiss" event; emptyPopup must have been assigned before
     * this listener fires.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            emptyPopup.dismiss();
            StatisticsHelper.onEvent(getActivityContext(), "dismiss", "dismiss");
        }
    };
    private TabPagerAdapter pagerAdapter;
    /**
     * At most one timer is kept. It is cancelled at each updateCourseState and in onDestroy, and
     * set to null on finish.
     */
    private CountDownTimer countDownTimer;
    private String plannerUid;
    private String entryTag;

    /**
     * Sets up the header media once, stores the texts used by share and pay, then rebuilds the
     * bottom bar from purchaseState and publishState. In states 5, 6 and 3 the price must parse as
     * a double, or a NumberFormatException escapes. The price is shown truncated: "199.9" becomes
     * "¥199".
     */
    public void updateCourseState(String title, final String price, int purchaseState, int commentState, String videoUrl, String coverImg,
                                  String courseDesc, String plannerName, String publishState) {
        // Only while no URL is known yet, so repeated calls do not restart playback. With no
        // video, the play frame is hidden and the cover image is loaded into screenshotView.
        if (StringUtils.isEmpty(this.videoUrl)) {
            this.videoUrl = videoUrl;
            if (StringUtils.isEmpty(this.videoUrl)) {
                playFrame.setVisibility(View.GONE);
                screenshotView.setVisibility(View.VISIBLE);
                LcsImageLoader.loadImage(screenshotView, coverImg, LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE);
            } else {
                playerLayout.requestPlay(this.videoUrl);
            }
        }

        titleText.setText(title);
        courseTitle = title;
        this.purchaseState = purchaseState;
        this.commentState = commentState;
        coursePrice = price;
        this.plannerName = plannerName;
        this.shareDesc = courseDesc;

        // Stops the previous countdown before a new one may start, so two timers never write
        // priceMonthText at once.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        if (purchaseState == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            // Only the exact strings "0.00" and "0" count as free; "0.0" falls through to the paid
            // branches.
            if ("0.00".equals(price) || "0".equals(price)) {
                priceLayout.setVisibility(View.GONE);
                payPrice = "-1";
            } else {
                if ("5".equals(publishState)) {
                    priceMonthText.setVisibility(View.GONE);
                    limitEndText.setVisibility(View.GONE);
                    coursePriceHintText.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText("\u00A5" + (int) (Double.parseDouble(price)));
                    payPrice = price;
                } else if ("6".equals(publishState)) {
                    priceText.setVisibility(View.GONE);
                    coursePriceHintText.setVisibility(View.GONE);
                    limitEndText.setVisibility(View.GONE);
                    priceMonthText.setVisibility(View.VISIBLE);
                    priceMonthText.setText("\u00A5" + (int) (Double.parseDouble(price)) + "/月");
                    payButton.setText("立即学习");
                }else if("3".equals(publishState)){
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText("\u00A5" + (int) (Double.parseDouble(price)));
                    payPrice = price;
                }
            }
        } else {
            // Once bought, the bar stays only for publish state 6, for renewal; every other state
            // hides it.
            if ("6".equals(publishState)) {
                bottomLayout.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.GONE);
                coursePriceHintText.setVisibility(View.GONE);
                priceMonthText.setVisibility(View.VISIBLE);
                // Compares the subscription end with the server's sys_time in milliseconds. A day
                // or more left shows the first 10 characters of sub_end_date, or "" if it is not
                // longer than 10. A positive gap under a day starts a one-second countdown of the
                // gap plus 1000 ms: a gap of 3,600,000 runs 3,601,000. No gap left shows the
                // monthly price with "立即学习". Without a model the text stays "--" with "续费".
                if (purchaseState == 1) {
                    String monthPrice = "--";
                    String buyText = "续费";
                    if(courseModel != null){
                        long endTime = TimeUtils.parseTime(courseModel.getSub_end_date());
                        long sysTime = TimeUtils.parseTime(courseModel.getSys_time());
                        if(endTime - sysTime >= 24 * 60 * 60 * 1000){
                            monthPrice = TextUtils.isEmpty(courseModel.getSub_end_date()) ? "" : courseModel.getSub_end_date().length() > 10 ? courseModel.getSub_end_date().substring(0,10) : "";
                            limitEndText.setVisibility(View.VISIBLE);
                        }else if(endTime - sysTime > 0){
                            limitEndText.setVisibility(View.VISIBLE);
                            long time = endTime - sysTime + 1 * 1000;
                            monthPrice = TimeUtils.formatTime(time);
                            countDownTimer = new CountDownTimer(time, 1*1000){
                                @Override
                                public void onTick(long l) {
                                    priceMonthText.setText(TimeUtils.formatTime(l));
                                }

                                @Override
                                public void onFinish() {
                                    priceMonthText.setText("\u00A5" + (int) (Double.parseDouble(price)) + "/月");
                                    payButton.setText("立即学习");
                                    limitEndText.setVisibility(View.GONE);
                                    postRefreshEvent();
                                    countDownTimer = null;
                                }
                            };
                            countDownTimer.start();
                        }else{
                            limitEndText.setVisibility(View.GONE);
                            monthPrice = "\u00A5" + (int) (Double.parseDouble(price)) + "/月";
                            buyText = "立即学习";
                        }
                    }
                    priceMonthText.setText(monthPrice);
                    payButton.setText(buyText);
                } else {
                    priceMonthText.setText("\u00A5" + (int) (Double.parseDouble(price)) + "/月");
                    limitEndText.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dims the screen behind the dialog until it is dismissed. A commit forwards the dialog's
     * chosen price and type, together with the caller's class id and name, to onPayClick. The
     * coursePrice parameter shadows the field.
     */
    public void showBuyNoTimeDialog(final String className, final String classId, final String classPrice, final String coursePrice) {
        BuyNoTimeDialog buyNoTimeDialog = new BuyNoTimeDialog(this, classPrice, coursePrice);
        commDialogBlackBg.setVisibility(View.VISIBLE);
        buyNoTimeDialog.setCommitListener(new BuyNoTimeDialog.CommitListener() {
            @Override
            public void commit(BuyNoTimeDialog dialog, String price, int type) {
                onPayClick(price, classId, className, type);
            }
        });
        buyNoTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                commDialogBlackBg.setVisibility(View.GONE);
            }
        });
        buyNoTimeDialog.show();
    }

    /**
     * Goes on only when LoginChecker.checkLogin returns false. An unbound phone gets the
     * verification dialog instead. For a model of type "6", is_sub 0 shows the course-closed hint
     * and any other value opens the term popup; neither uses the price argument. Every other
     * course goes straight to startPayFlow.
     */
    public void onPayClick(final String price, final String classId, final String className, final int type) {
        if (!LoginChecker.checkLogin(getActivityContext())) {
            if (!RemoteServiceManager.getInstance().isBoundPhone()) {
                showVerifyDialog();
            } else {
                if (courseModel != null && "6".equals(courseModel.getType())) {
                    if (courseModel.getIs_sub() == 0) {
                        new MyDialogFragment().show(getSupportFragmentManager(), "course");
                    } else {
                        showPayPopup();
                    }
                } else {
                    startPayFlow(price, classId, className, type);
                }
            }
        }
    }

    /**
     * Any type other than 2 is treated as a per-class purchase. With type 2, the classId and
     * className arguments are ignored; courseId and courseTitle are paid for instead.
     */
    private void startPayFlow(String price, String classId, String className, int type) {
        //8：按课程购买 9 按课时购买
        if (type == 2) {
            String title = courseTitle;
            startPayActivity(price, 8, "课程", courseId, title, "", "", "原价");
        } else {
            startPayActivity(price, 9, "课时", classId, className, "", "", "原价");
        }
    }

    /**
     * Launches the host pay screen by class name, with the price truncated to an int ("99.9" gives
     * 99). amount is buyMonths, which stays 1 until the popup changes it and keeps the last popup
     * choice afterwards. The result returns under request 1001.
     */
    private void startPayActivity(String price, int payType, String typeInfo, String relationId, String title, String couponId,
                                  String couponType, String payCost) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.PayConfirmActivity"));
        intent.putExtra("price", (int) Double.parseDouble(price));
        intent.putExtra("type", payType); //8：按课程购买 9 按课时购买
        intent.putExtra("title", title);
        intent.putExtra("type_info", typeInfo);//课程还是课时等 "课程"
        intent.putExtra("relation_id", relationId);// 类型key
        intent.putExtra("pay_cost", payCost);//原价之类的
        intent.putExtra("coupon_id", couponId);//可以不传或传空字符串，无优惠券
        intent.putExtra("coupon_type", couponType);//可以不传或传空字符串，无优惠券
        intent.putExtra("amount", buyMonths);
        startActivityForResult(intent, 1001);
    }

    /**
     * The positive button opens the host phone-verification screen and then dismisses; the
     * negative button only dismisses.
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
            public void onDismiss(DialogInterface dialog) {

            }
        }).show();
    }

    /**
     * Result code 1 from the pay screen marks the course bought, hides the bar, posts a refresh
     * and switches tab: catalog (1) for type "3", introduction (0) otherwise. RESULT_OK only
     * refreshes; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == 1) {
                    bottomLayout.setVisibility(View.GONE);
                    purchaseState = 1;
                    postRefreshEvent();
                    if (!"3".equals(courseType)) {
                        courseViewPager.setCurrentItem(0);
                    } else {
                        courseViewPager.setCurrentItem(1);
                    }
                } else if (resultCode == RESULT_OK) {
                    postRefreshEvent();
                }
                break;
        }
    }

    /**
     * Free enrolment. Success mirrors the paid path without the tab switch and tells the user
     * where to continue; failure toasts the server's message.
     */
    private void buyCourse() {
        CourseApi.addCourseStudy(InfinityCourseActivity.class.getSimpleName(), courseId, null, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                bottomLayout.setVisibility(View.GONE);
                purchaseState = 1;
                postRefreshEvent();
                Toast.makeText(InfinityCourseActivity.this,"可在【我的课程】 中继续学习",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(InfinityCourseActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Releases rather than pauses, so playing again needs a new requestPlay.
     */
    public void pausePlayer() {
        if(playerLayout != null){
            playerLayout.releasePlayer();
        }
    }

    /**
     * Static nested DialogFragment, so the fragment manager can recreate it. It shows the
     * course-closed hint; a touch outside does not cancel it, only the confirm button closes it.
     */
    public static class MyDialogFragment extends DialogFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            View reportView = inflater.inflate(R.layout.course_closed_hint, null);
            getDialog().setCanceledOnTouchOutside(false);
            reportView.findViewById(R.id.btn_course_closed_determine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDialogFragment.this.dismiss();
                }
            });
            return reportView;
        }
    }

    //系统设置变动时通知播放器的观察者
    private SettingsObserver settingsObserver;
    //注册监听
    private void registerSettingsObserver() {
        // Builds a new observer on each resume; onPause unregisters the current one, so one is
        // registered at a time. With descendants enabled, a change to any key under
        // Settings.System fires it.
        settingsObserver = new SettingsObserver(this, new Handler());
        this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }
    //解除注册监听
    private void unregisterSettingsObserver() {
        this.getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }
    /**
     * Forwards each system setting change to the player through setVod. The main-thread Handler
     * makes onChange run on the main thread.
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

    /**
     * The popup and its views are created on the first showPayPopup and then reused.
     */
    private View popView;
    PopupWindow payPopup;
    private int buyMonths = 1;

    /**
     * Index 0 to 3 matches the 1, 3, 6 and 12 month terms; discountRates is filled in bz order.
     */
    List<TextView> saleTexts = new ArrayList<>(4);
    List<TextView> limitTexts = new ArrayList<>(4);
    List<Double> discountRates = new ArrayList<>(4);

    TextView chooseLimitHint, tvLimitOne, tvLimitTwo, tvLimitThree, tvLimitFour, tvSaleOne, tvSaleTwo, tvSaleThree, tvSaleFour,
            tvLimitSalePrice, tvLimitPrice, tvSaleLimit, btnPayNow;

    /**
     * The first call inflates, binds and wires the popup, and runs bindDiscounts once. So the
     * discounts come from the model present at that first opening. Later calls only refresh the
     * texts and the selection.
     */
    private void showPayPopup() {
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_pay_course, null);
            if (payPopup == null) {
                payPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                payPopup.setTouchable(true);
                payPopup.setBackgroundDrawable(new BitmapDrawable());
                payPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }

            chooseLimitHint = (TextView) popView.findViewById(R.id.tv_choose_limit_hint);
            tvLimitOne = (TextView) popView.findViewById(R.id.tv_limit_one);
            tvLimitTwo = (TextView) popView.findViewById(R.id.tv_limit_two);
            tvLimitThree = (TextView) popView.findViewById(R.id.tv_limit_three);
            tvLimitFour = (TextView) popView.findViewById(R.id.tv_limit_four);
            limitTexts.add(tvLimitOne);
            limitTexts.add(tvLimitTwo);
            limitTexts.add(tvLimitThree);
            limitTexts.add(tvLimitFour);

            // Tags let the shared tabClickListener map a tap back to a term index.
            tvLimitOne.setTag("one");
            tvLimitTwo.setTag("two");
            tvLimitThree.setTag("three");
            tvLimitFour.setTag("four");

            tvSaleOne = (TextView) popView.findViewById(R.id.tv_sale_one);
            tvSaleTwo = (TextView) popView.findViewById(R.id.tv_sale_two);
            tvSaleThree = (TextView) popView.findViewById(R.id.tv_sale_three);
            tvSaleFour = (TextView) popView.findViewById(R.id.tv_sale_four);
            saleTexts.add(tvSaleOne);
            saleTexts.add(tvSaleTwo);
            saleTexts.add(tvSaleThree);
            saleTexts.add(tvSaleFour);
            tvLimitSalePrice = (TextView) popView.findViewById(R.id.tv_limit_sale_price);
            tvLimitPrice = (TextView) popView.findViewById(R.id.tv_limit_price);
            // Strikes through the original total, shown next to the discounted one.
            tvLimitPrice.getPaint().setFlags(tvLimitPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvSaleLimit = (TextView) popView.findViewById(R.id.tv_sale_limit);
            btnPayNow = (TextView) popView.findViewById(R.id.btn_pay_now);
            btnPayNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pays the displayed, rounded-up sale price as a whole-course purchase, then
                    // records the chosen term length.
                    startPayFlow(tvLimitSalePrice.getText().toString(), courseModel.getCourse_id(), courseModel.getTitle(), 2);
                    payPopup.dismiss();
                    RemoteServiceManager.getInstance().clickCourseLearnTime(courseTitle, buyMonths + "个月");
                }
            });
            bindDiscounts();
            popView.findViewById(R.id.icon_limit_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payPopup.dismiss();
                }
            });
            popView.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payPopup.dismiss();
                }
            });
        }
        // is_buy 0 shows first-purchase wording; any other value shows renewal wording.
        if (courseModel != null) {
            btnPayNow.setText(courseModel.getIs_buy() == 0 ? "立即学习" : "立即续费");
            chooseLimitHint.setText(courseModel.getIs_buy() == 0 ? "选择学习时间" : "选择续费时间");
        }
        // Picks the first enabled term again on every opening.
        selectLimitTab(-1);
        payPopup.showAtLocation(payButton, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each bz entry is "discount,flag", with the discount in tenths so that 10 means full price.
     * An unparsable value, or one outside 1 to 10, becomes 10. A flag of "1" enables that term.
     * Any other flag, or an entry that does not split into two parts, disables the term and hides
     * its sale label.
     */
    private void bindDiscounts() {
        if (courseModel != null) {
            List<String> discounts = courseModel.getBz();
            if (discounts != null && !discounts.isEmpty()) {
                for (int i = 0; i < discounts.size(); i++) {
                    String temp = discounts.get(i);
                    String[] strs = temp.split(",");
                    if (strs.length == 2) {
                        String discountStr = strs[0];
                        double discount = 10d;
                        try {
                            discount = Double.parseDouble(discountStr);
                            if (discount < 1d || discount > 10d) {
                                discount = 10d;
                            }
                        } catch (Exception e) {
                        }
                        // A rate is added for each two-part entry, enabled or not. Example:
                        // "8.5,1" adds 0.85.
                        discountRates.add(discount / 10d);
                        if (discount == 10d && saleTexts.size() >= i) {
                            saleTexts.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            // Converts to a label: 8.5 gives 85, shown as "85折"; 8 gives 80, which
                            // divides by 10 to "8折".
                            int discountFord = (int) (discount * 10);
                            if (discountFord % 10 == 0) {
                                discountFord = discountFord / 10;
                            }
                            saleTexts.get(i).setText(discountFord + "折");
                            saleTexts.get(i).setVisibility(View.VISIBLE);
                        }
                        if ("1".equals(strs[1])) {
                            limitTexts.get(i).setEnabled(true);
                            limitTexts.get(i).setOnClickListener(tabClickListener);
                        } else {
                            limitTexts.get(i).setEnabled(false);
                            saleTexts.get(i).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        limitTexts.get(i).setEnabled(false);
                        saleTexts.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View toClick) {
            // Only enabled terms get this listener; the tag picks the index.
            String tag = (String) toClick.getTag();
            switch (tag) {
                case "one":
                    selectLimitTab(0);
                    break;
                case "two":
                    selectLimitTab(1);
                    break;
                case "three":
                    selectLimitTab(2);
                    break;
                case "four":
                    selectLimitTab(3);
                    break;
            }
        }
    };

    private void selectLimitTab(int position) {
        // -1 means select the first enabled tab. This runs each time the popup opens, so the shown
        // price always matches a tab the user can actually pick. With no enabled tab, no price is
        // shown and the pay button is off.
        if (position == -1) {
            for (int i = 0; i < limitTexts.size(); i++) {
                if (limitTexts.get(i).isEnabled()) {
                    position = i;
                    break;
                }
            }
        }
        // The chosen term gets the checked background and red text. The others get the unchecked
        // background, with dark text if enabled and light grey if not.
        for (int i = 0; i < limitTexts.size(); i++) {
            if (i == position) {
                limitTexts.get(i).setBackground(getResources().getDrawable(R.drawable.bg_choose_limit_checked));
                limitTexts.get(i).setTextColor(getResources().getColor(R.color.color_ff484a));
            } else {
                limitTexts.get(i).setBackground(getResources().getDrawable(R.drawable.bg_choose_limit_unchecked));
                if (limitTexts.get(i).isEnabled()) {
                    limitTexts.get(i).setTextColor(getResources().getColor(R.color.color_333333));
                } else {
                    limitTexts.get(i).setTextColor(getResources().getColor(R.color.color_d9d9d9));
                }
            }
        }
        btnPayNow.setEnabled(position != -1);
        if (position != -1) updatePriceTexts(position);
    }

    /**
     * Computes the term price from subscription_price (0 if unparsable) and the term's rate. The
     * validity starts today, or at the first 10 characters of sub_end_date when it is longer, so a
     * renewal extends the current end. Example: price 30, three months at 0.85 gives an original
     * of 90 and a sale price of 76.5.
     */
    private void updatePriceTexts(int position) {
        double singlePrice = 0;
        double originGap = 0;
        double modifyGap = 0;
        // The "yyyy-MM-dd" pattern is used both to read the start date and to print both ends of
        // the validity range.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String startTimeStr = sdf.format(new Date());
        if (courseModel != null) {
            try {
                singlePrice = Double.parseDouble(courseModel.getSubscription_price());
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(courseModel.getSub_end_date())) {
                if (courseModel.getSub_end_date().length() > 10) {
                    startTimeStr = courseModel.getSub_end_date().substring(0, 10);
                }
            }
        }
        Calendar startCal = Calendar.getInstance();
        Date startDate;
        try {
            // If the start string does not parse, the range starts from now.
            startDate = sdf.parse(startTimeStr);
            startCal.setTime(startDate);
        } catch (ParseException e) {
            startCal.setTime(new Date());
        }
        switch (position) {
            case 0:
                originGap = singlePrice;
                modifyGap = discountRates.get(position) * singlePrice;
                startCal.add(Calendar.MONTH, 1);
                buyMonths = 1;
                break;
            case 1:
                originGap = singlePrice * 3;
                modifyGap = discountRates.get(position) * singlePrice * 3;
                startCal.add(Calendar.MONTH, 3);
                buyMonths = 3;
                break;
            case 2:
                originGap = singlePrice * 6;
                modifyGap = discountRates.get(position) * singlePrice * 6;
                startCal.add(Calendar.MONTH, 6);
                buyMonths = 6;
                break;
            case 3:
                originGap = singlePrice * 12;
                modifyGap = discountRates.get(position) * singlePrice * 12;
                startCal.add(Calendar.MONTH, 12);
                buyMonths = 12;
                break;
        }
        DecimalFormat priceFormat = new DecimalFormat("0.00");
        // Formatting to two decimals before rounding up drops tiny float remainders: 76.5 shows
        // 77, while 76.001 becomes "76.00" and shows 76.
        tvLimitPrice.setText((int) Math.ceil(Double.parseDouble(priceFormat.format(originGap))) + "");
        tvLimitSalePrice.setText((int) Math.ceil(Double.parseDouble(priceFormat.format(modifyGap))) + "");
        // At a rate of exactly 1 the original equals the sale price, so the struck-through text is
        // hidden.
        if (discountRates.get(position) == 1d) {
            tvLimitPrice.setVisibility(View.GONE);
        } else {
            tvLimitPrice.setVisibility(View.VISIBLE);
        }
        // Shows start to start plus the term's months, both as yyyy-MM-dd.
        tvSaleLimit.setText("有效期" + startTimeStr + "~" + sdf.format(new Date(startCal.getTimeInMillis())));
    }

    /**
     * Null until setCourseModel. The pay button handler and the popup's pay-now button read it
     * without a null check.
     */
    private InfinityModel courseModel;
    private AppBarLayout appBarLayout;
    /**
     * Tracks whether the app bar was last seen fully expanded.
     */
    boolean isExpanded = false;
    public ViewIndicator tabIndicator;
    private List<ViewIndicator.IndicatorTab> tabItems;
    private ImageView screenshotView;

    private LinearLayout wifiLayout;
    private TextView playGoneText;
    /**
     * A non-empty value is opened as a link page in place of any payment.
     */
    private String tjPlannerFlag;
}
