/*
 * Runs the course detail screen end to end against the course API that ApiTestSupport starts: each
 * test opens the activity with a course id and type, settles the HTTP replies, then reads the
 * tabs, header, pager pages, dialogs and started intents. A host service object is bound before
 * each test, and its visitor and boundPhone flags steer the pay button to login, phone
 * verification or the pay screen. Purchases are made on the API object and states are read back
 * through getCourseDetail, so what the screen shows is checked against what the server holds.
 * Every opened controller is kept and destroyed after the test.
 */
package sina.com.cn.courseplugin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.CommonService;
import com.sina.licaishi.HostContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.example.CourseApiServer;
import sina.com.cn.courseplugin.ApiTestSupport;
import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.ui.view.RatingBarView;

@RunWith(RobolectricTestRunner.class)
public class InfinityCourseActivityTest {
    /**
     * Host service the activity talks to; tests flip its flags mid-test to change what the pay
     * button does.
     */
    private CommonService host;
    /**
     * Controllers in opening order; the last test removes one it destroys itself so teardown does
     * not destroy it twice.
     */
    private final List<ActivityController<InfinityCourseActivity>> opened = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        ApiTestSupport.startApi();
        host = ApiTestSupport.bindHost();
        // With a bound phone by default, the pay path skips phone verification unless a test
        // clears this.
        host.boundPhone = true;
    }

    /** Destroyed, so their fragments leave the shared EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<InfinityCourseActivity> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully starts the activity, records it for teardown, then settles so pending API
     * replies have reached the views before the caller reads them.
     */
    private InfinityCourseActivity open(String id, String type) throws Exception {
        Intent intent = new Intent().putExtra("course_id", id).putExtra("type", type).putExtra("tag", "全部");
        ActivityController<InfinityCourseActivity> c = Robolectric.buildActivity(InfinityCourseActivity.class, intent).setup();
        opened.add(c);
        ApiTestSupport.settle();
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Plain TextView children give their own text; any other child is read through its
     * tv_course_tag TextView, e.g. the tag row of course 101 yields one label.
     */
    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            out.add(v instanceof TextView ? ((TextView) v).getText().toString() : text(v, R.id.tv_course_tag));
        }
        return out;
    }

    /**
     * Selecting the page first makes its fragment load and settle; instantiateItem on the same
     * adapter then looks that fragment up so its view can be returned.
     */
    private static View page(InfinityCourseActivity a, int index) throws Exception {
        a.courseViewPager.setCurrentItem(index);
        ApiTestSupport.settle();
        Fragment f = (Fragment) a.courseViewPager.getAdapter().instantiateItem(a.courseViewPager, index);
        return f.getView();
    }

    /**
     * Takes the next started activity from the shadow's queue, so each call consumes one intent
     * and returns null when none was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Calls the API directly and blocks on the answer, giving the server state to compare with
     * what the screen shows.
     */
    private static InfinityModel detail(String id) throws Exception {
        ApiTestSupport.Answer<InfinityModel> answer = new ApiTestSupport.Answer<>();
        CourseApi.getCourseDetail(id, "test", answer);
        return answer.await().body;
    }

    @Test
    public void typeThreeShowsThreeTabsTheDetailAndFollows() throws Exception {
        InfinityCourseActivity a = open("101", "3");
        // Type 3 gets three tabs, the third carrying the comment count of 12.
        assertEquals(List.of("介绍", "目录", "评价(12)"), texts(a.tabIndicator));
        assertEquals("个股精选实战课", text(a, R.id.tv_title));
        assertEquals("¥199", text(a, R.id.text_price));
        assertEquals(View.VISIBLE, a.bottomLayout.getVisibility());
        View intro = page(a, 0);
        assertEquals(List.of("个股"), texts(intro.findViewById(R.id.lin_course_tag)));
        assertEquals("王明", text(intro, R.id.tv_nick_name));
        assertEquals("明远投资    首席策略师", text(intro, R.id.tv_user_organization));
        RecyclerView related = intro.findViewById(R.id.rv_related_course);
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals("¥99", text(related.getChildAt(0), R.id.lcs_tv_topprice));   // course 103's whole-number price

        TextView follow = intro.findViewById(R.id.btn_attention);
        assertEquals("关注", follow.getText().toString());
        // The button text changes only once the reply settles, and the server then reports
        // is_attention 1; a second click turns it back.
        follow.performClick();
        ApiTestSupport.settle();
        assertEquals("已关注", follow.getText().toString());
        assertEquals(1, detail("101").getPlanner_info().getIs_attention());
        follow.performClick();
        ApiTestSupport.settle();
        assertEquals("关注", follow.getText().toString());

        // The avatar opens the planner's home page with p_uid 9001.
        intro.findViewById(R.id.iv_avatar).performClick();
        Intent home = next(a);
        assertEquals("com.sina.licaishi.ui.activity.LcsPersonalHomePageActivity", home.getComponent().getClassName());
        assertEquals("9001", home.getStringExtra("p_uid"));
        a.findViewById(R.id.course_toolbar_share1).performClick();
        Intent share = next(a);
        assertEquals("com.sina.licaishi.ui.activity.ShareTransParentActivity", share.getComponent().getClassName());
        assertEquals("101", share.getStringExtra("course_id"));
        assertEquals("个股精选实战课", share.getStringExtra("title"));
        assertEquals("王明", share.getStringExtra("lcs"));
        assertEquals("从财报到盘面，系统讲解选股方法。", share.getStringExtra("summary"));
        // The share click is also reported as a statistics event; only the last recorded event,
        // its name and the course title, is compared.
        List<List<Object>> events = ((HostContext) RePlugin.getHostContext()).sensorStatisticEvent.events;
        assertEquals(List.of("click_share_learn", "个股精选实战课"), events.get(events.size() - 1));

        // Mobile network: the hint waits for a tap; the placeholder RSA key then ends the join (README).
        assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_layout).getVisibility());
        a.findViewById(R.id.tv_play_gone).performClick();
        ApiTestSupport.settle();
        assertEquals("00:00:00", text(a, R.id.playall_time));
    }

    @Test
    public void otherTypesShowTwoTabsTheProgramAndThePriceByPublishState() throws Exception {
        InfinityCourseActivity a = open("103", "5");
        // This type gets two tabs, and its comment tab carries no count.
        assertEquals(List.of("介绍", "评价"), texts(a.tabIndicator));
        View intro = page(a, 0);
        // In place of a chapter catalog, the intro page heads a two-item course-time list.
        assertEquals("课程时间", text(intro, R.id.tv_course_except_tile));
        assertEquals(2, ((RecyclerView) intro.findViewById(R.id.list_course)).getAdapter().getItemCount());
        assertEquals("¥99", text(a, R.id.text_price));

        // Wi-Fi set before the next open, so course 105 starts without the mobile-data hint.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a = open("105", "6");
        assertEquals(View.GONE, a.findViewById(R.id.wifi_layout).getVisibility());
        // A monthly course shows its price per month and hides the plain price text.
        assertEquals("¥30/月", text(a, R.id.text_price_month));
        assertEquals(View.GONE, a.priceText.getVisibility());
        RecyclerView program = page(a, 0).findViewById(R.id.list_course);
        assertEquals(2, ((LinearLayoutManager) program.getLayoutManager()).findFirstVisibleItemPosition()); // today's update
        program.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to the top and idling lays out positions 0 and 1 so they can be clicked: item
        // 1 is locked and shows the custom toast view, while item 0 starts playback.
        program.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("学习后才能观看", text(ShadowToast.getLatestToast().getView(), R.id.dialog_text));
        program.getLayoutManager().findViewByPosition(0).performClick();   // the free trial lesson
        assertEquals("10501", next(a).getStringExtra("classID"));
        // After buying, 105 shows the date part (first ten characters) of its subscription end and
        // a renew label; 109 shows an hh:mm:ss time whose hour is 02 or 03.
        ApiTestSupport.api.buy("105");
        ApiTestSupport.api.buy("109");
        a = open("105", "6");
        assertEquals(detail("105").getSub_end_date().substring(0, 10), text(a, R.id.text_price_month));
        assertEquals("续费", text(a, R.id.btn_pay));
        assertEquals(View.VISIBLE, a.limitEndText.getVisibility());
        a = open("109", "6");
        assertTrue(text(a, R.id.text_price_month).matches("0[23]:\\d\\d:\\d\\d"));

        // Free course 102 keeps the bottom bar but hides its price layout.
        a = open("102", "3");
        assertEquals(View.VISIBLE, a.bottomLayout.getVisibility());
        assertEquals(View.GONE, a.priceLayout.getVisibility());
    }

    @Test
    public void enrollingAFreeCourseHidesTheBarAndReloadsTheTabs() throws Exception {
        InfinityCourseActivity a = open("102", "3");
        View catalog = page(a, 1);
        ExpandableListView chapters = catalog.findViewById(R.id.expand_list);
        // Before enrolling, the lesson row at list position 1 only shows the locked toast.
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);
        assertEquals("学习后才能观看", text(ShadowToast.getLatestToast().getView(), R.id.dialog_text));
        // Enrolling in a free course starts no pay screen: once settled the bar hides, a toast
        // points to my courses, and the server marks the course bought.
        a.findViewById(R.id.btn_pay).performClick();
        ApiTestSupport.settle();
        assertEquals(View.GONE, a.bottomLayout.getVisibility());
        assertEquals("可在【我的课程】 中继续学习", ShadowToast.getTextOfLatestToast());
        assertEquals(1, detail("102").getIs_buy());
        // The catalog page is fetched again because the tabs reload after enrolling, and the same
        // row now opens the player with class 10211.
        chapters = page(a, 1).findViewById(R.id.expand_list);
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);
        Intent play = next(a);
        assertEquals(PlayerCourseActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("10211", play.getStringExtra("classID"));
        // The comments tab now shows the comment entry for the enrolled user.
        assertEquals(View.VISIBLE, page(a, 2).findViewById(R.id.lin_can_comment).getVisibility());
    }

    @Test
    public void payingGoesThroughLoginAndPhoneChecksToThePayScreen() throws Exception {
        InfinityCourseActivity a = open("101", "3");
        // A visitor gets a login dialog and no pay screen.
        host.visitor = true;
        a.findViewById(R.id.btn_pay).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.dismiss();
        host.visitor = false;
        // A logged-in user without a bound phone gets a second, different dialog, and still
        // nothing is started.
        host.boundPhone = false;
        a.findViewById(R.id.btn_pay).performClick();
        assertNull(next(a));
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing() && verify != login);
        verify.dismiss();

        host.boundPhone = true;
        a.findViewById(R.id.btn_pay).performClick();
        // With both checks passed the pay screen gets price 199, type 8, the course id, title and
        // amount 1.
        Intent pay = next(a);
        assertEquals("com.sina.licaishi.ui.activity.PayConfirmActivity", pay.getComponent().getClassName());
        assertEquals(199, pay.getIntExtra("price", 0));
        assertEquals(8, pay.getIntExtra("type", 0));
        assertEquals("101", pay.getStringExtra("relation_id"));
        assertEquals("个股精选实战课", pay.getStringExtra("title"));
        assertEquals(1, pay.getIntExtra("amount", 0));
        // Opening the pay screen alone does not buy the course.
        assertEquals(0, detail("101").getIs_buy());

        // The purchase is made on the server first, then a result with code 1 is delivered for the
        // pay intent; after settling the bar hides and the pager moves to index 1.
        ApiTestSupport.api.buy("101");
        shadowOf(a).receiveResult(pay, 1, null);
        ApiTestSupport.settle();
        assertEquals(View.GONE, a.bottomLayout.getVisibility());
        assertEquals(1, a.courseViewPager.getCurrentItem());

        // Course 111's pay button opens a link-detail screen whose base_url carries puid 9003
        // instead of the pay screen.
        a = open("111", "5");
        a.findViewById(R.id.btn_pay).performClick();
        Intent link = next(a);
        assertEquals("com.sina.licaishi.ui.activity.LinkDetailActivity", link.getComponent().getClassName());
        assertEquals("http://advisor.example/wap/weixinPlannerAd?puid=9003", link.getStringExtra("base_url"));
    }

    /**
     * Expected validity text from start plus months through Calendar.add, which clamps the day, so
     * a start on the 31st ends on the last day of a shorter month.
     */
    private static String validity(String start, int months) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar end = Calendar.getInstance();
        end.setTime(day.parse(start));
        end.add(Calendar.MONTH, months);
        return "有效期" + start + "~" + day.format(end.getTime());
    }

    @Test
    public void thePeriodPopupPricesTheTabsTheBzFlagsAllow() throws Exception {
        InfinityCourseActivity a = open("106", "6");
        a.findViewById(R.id.btn_pay).performClick();
        // Course 106's popup opens on the one-month tab: price 50, no original price, no first-tab
        // discount label, and the fourth period tab disabled.
        assertTrue(a.payPopup.isShowing());
        View pop = a.payPopup.getContentView();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals("50", text(pop, R.id.tv_limit_sale_price));
        assertEquals(View.GONE, pop.findViewById(R.id.tv_limit_price).getVisibility());
        assertEquals(View.INVISIBLE, pop.findViewById(R.id.tv_sale_one).getVisibility());
        assertEquals("95折", text(pop, R.id.tv_sale_two));
        assertEquals("9折", text(pop, R.id.tv_sale_three));
        assertFalse(pop.findViewById(R.id.tv_limit_four).isEnabled());
        assertEquals(validity(today, 1), text(pop, R.id.tv_sale_limit));
        pop.findViewById(R.id.tv_limit_two).performClick();
        assertEquals("143", text(pop, R.id.tv_limit_sale_price));   // 3 x 50 x 0.95 = 142.5
        // The undiscounted 3 x 50 = 150 now shows as original price, and validity runs three
        // months from today.
        assertEquals("150", text(pop, R.id.tv_limit_price));
        assertEquals(validity(today, 3), text(pop, R.id.tv_sale_limit));
        pop.findViewById(R.id.btn_pay_now).performClick();
        Intent pay = next(a);
        // Pay carries the rounded 143 and amount 3, one unit per month chosen, and the popup
        // closes.
        assertEquals(143, pay.getIntExtra("price", 0));
        assertEquals(8, pay.getIntExtra("type", 0));
        assertEquals("106", pay.getStringExtra("relation_id"));
        assertEquals(3, pay.getIntExtra("amount", 0));
        assertFalse(a.payPopup.isShowing());

        ApiTestSupport.api.buy("105");
        a = open("105", "6");
        a.findViewById(R.id.btn_pay).performClick();
        pop = a.payPopup.getContentView();
        // For a bought course the popup offers renewal, the twelve-month tab costs 288 and
        // validity counts from the current subscription end, not today.
        assertEquals("立即续费", text(pop, R.id.btn_pay_now));
        pop.findViewById(R.id.tv_limit_four).performClick();
        assertEquals("288", text(pop, R.id.tv_limit_sale_price));
        assertEquals(validity(detail("105").getSub_end_date().substring(0, 10), 12), text(pop, R.id.tv_sale_limit));

        // 109 has every period closed: the popup opens with no tab chosen, no price and no pay.
        a = open("109", "6");
        a.findViewById(R.id.btn_pay).performClick();
        pop = a.payPopup.getContentView();
        assertTrue(a.payPopup.isShowing());
        assertEquals("", text(pop, R.id.tv_limit_sale_price));
        assertFalse(pop.findViewById(R.id.btn_pay_now).isEnabled());

        // For bought course 110 the pay button shows a dialog fragment tagged course and never
        // creates the popup.
        ApiTestSupport.api.buy("110");
        a = open("110", "6");
        a.findViewById(R.id.btn_pay).performClick();
        // DialogFragment.show commits its transaction asynchronously, so the looper is idled
        // before the fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("course") instanceof InfinityCourseActivity.MyDialogFragment);
        assertNull(a.payPopup);
    }

    @Test
    public void commentsPageAndABuyerSavesARating() throws Exception {
        // A course with no comments shows the empty view and hides the list.
        View empty = page(open("112", "3"), 2);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lin_no_comment).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.com_recyclerview).getVisibility());

        ApiTestSupport.api.buy("101");
        InfinityCourseActivity a = open("101", "3");
        RecyclerView list = page(a, 2).findViewById(R.id.com_recyclerview);
        assertEquals(12, list.getAdapter().getItemCount());   // rating row, 10 comments, footer
        // Port 1 on loopback refuses connections, so the load-more request fails; the test waits
        // for the failure toast, restores the saved address, and the footer goes back to its
        // load-more label.
        String api = System.getProperty(CourseApiServer.SETTING);
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:1");
        list.scrollBy(0, 100000);
        ApiTestSupport.waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty(CourseApiServer.SETTING, api);
        assertEquals("加载更多", text(list.getLayoutManager().findViewByPosition(11), R.id.tv_load_more));
        // Scrolling up then down again triggers another load, which now succeeds and adds two
        // items, 12 to 14.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        ApiTestSupport.settle();
        assertEquals(14, list.getAdapter().getItemCount());
        // A third load adds nothing, the count stays 14 and the footer changes to its no-more
        // label.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        ApiTestSupport.settle();
        assertEquals(14, list.getAdapter().getItemCount());
        list.scrollToPosition(13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多", text(list.getLayoutManager().findViewByPosition(13), R.id.tv_load_more));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View rating = list.getLayoutManager().findViewByPosition(0);
        assertEquals("评价该课程", text(rating, R.id.text_comment));
        rating.findViewById(R.id.lin_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView edit = dialog.findViewById(R.id.et_commend);
        // Commit with empty text leaves the dialog open, and whitespace-only text is rejected with
        // a toast.
        dialog.findViewById(R.id.tv_commit).performClick();
        assertTrue(dialog.isShowing());
        edit.setText("   ");
        dialog.findViewById(R.id.tv_commit).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        View stars = dialog.findViewById(R.id.ratingbar);
        // 50 dp converted to pixels, since the rating bar's touch position is in pixels.
        float x = 50 * stars.getResources().getDisplayMetrics().density;
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));   // the third star
        edit.setText("讲得透彻");
        // A valid commit closes the dialog at once; the success toast comes only after the reply
        // settles.
        dialog.findViewById(R.id.tv_commit).performClick();
        assertFalse(dialog.isShowing());
        ApiTestSupport.settle();
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The rating row turns to its rated label, the new comment sits first under it with 3
        // stars, and the tab count rises from 12 to 13.
        assertEquals("已评价", text(list.getLayoutManager().findViewByPosition(0), R.id.text_comment));
        View mine = list.getLayoutManager().findViewByPosition(1);
        assertEquals("讲得透彻", text(mine, R.id.tv_content));
        assertEquals("课程学员", text(mine, R.id.tv_nick_name));
        assertEquals(3f, ((RatingBarView) mine.findViewById(R.id.rc_rate)).getStar(), 0f);
        assertEquals("评价(13)", texts(a.tabIndicator).get(2));
    }

    @Test
    public void catalogExpandsTheLastChapterAndLessonsOpenThePlayerOrTheBuyDialog() throws Exception {
        InfinityCourseActivity a = open("101", "3");
        ExpandableListView chapters = page(a, 1).findViewById(R.id.expand_list);
        // With no saved last-played chapter, only the first chapter starts expanded.
        assertTrue(chapters.isGroupExpanded(0));
        assertFalse(chapters.isGroupExpanded(1));
        // Row 1, a lesson of the expanded chapter, opens the player with the course id and class
        // 10111.
        chapters.performItemClick(chapters.getChildAt(1), 1, 1);
        Intent play = next(a);
        assertEquals(PlayerCourseActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("101", play.getStringExtra("course_id"));
        assertEquals("10111", play.getStringExtra("classID"));

        // Row 2 is a paid lesson: no activity starts, a buy dialog shows the lesson price 19
        // beside the course price 199, and the dim background appears.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        assertNull(next(a));
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("¥19", text(buy.getWindow().getDecorView(), R.id.tv_price1));
        assertEquals("¥199", text(buy.getWindow().getDecorView(), R.id.tv_price2));
        assertEquals(View.VISIBLE, a.commDialogBlackBg.getVisibility());
        // Buying a single lesson sends type 9, the lesson price, the lesson id as relation_id and
        // the lesson title.
        buy.findViewById(R.id.tv_commit).performClick();
        Intent pay = next(a);
        assertEquals(9, pay.getIntExtra("type", 0));
        assertEquals(19, pay.getIntExtra("price", 0));
        assertEquals("10112", pay.getStringExtra("relation_id"));
        assertEquals("1.2 读懂财报", pay.getStringExtra("title"));
        // Dismissing the dialog hides the dim background only after posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.commDialogBlackBg.getVisibility());

        // commit() writes synchronously, so the next open reads lastplaychapterid c1012 and
        // expands chapter 1 instead of chapter 0.
        a.getSharedPreferences("SharedPrefsStrList", 0).edit().putString("lastplaychapterid", "c1012").commit();
        chapters = page(open("101", "3"), 1).findViewById(R.id.expand_list);
        assertFalse(chapters.isGroupExpanded(0));
        assertTrue(chapters.isGroupExpanded(1));
        // Course 112 has no chapters, so the catalog shows its empty view.
        View none = page(open("112", "3"), 1);
        assertEquals(View.VISIBLE, none.findViewById(R.id.lin_no_list).getVisibility());
        // Course 107's third chapter has no lessons yet; its title shows like the others.
        chapters = page(open("107", "3"), 1).findViewById(R.id.expand_list);
        // The chapter with no lessons still counts as a group and is laid out last with its title.
        assertEquals(3, chapters.getExpandableListAdapter().getGroupCount());
        assertEquals("第三章 答疑", text(chapters.getChildAt(chapters.getChildCount() - 1), R.id.tv_group_title));
    }

    /** The stand-in answers every call with success and no data, as for a course taken down. */
    private static HttpServer emptyReplies() throws Exception {
        // Port 0 lets the system pick a free port, read back after start to point the API setting
        // at this server.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // Every path gets code 0 with null data, so each call succeeds but carries nothing.
            byte[] body = "{\"code\":0,\"msg\":\"success\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:" + empty.getAddress().getPort());
        return empty;
    }

    @Test
    public void aCourseWithNoDataEndsTheLoading() throws Exception {
        HttpServer empty = emptyReplies();
        open("101", "3");
        // With null data the loading dialog is closed rather than left showing, for both a type-3
        // and a type-5 course.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open("103", "5");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        empty.stop(0);
    }

    @Test
    public void aCourseWithoutPlannerInfoShowsTheRestAndRepliesAfterLeavingAreDropped() throws Exception {
        // With planner 9002 removed from the API's planner map, courses 102 and 105 come back
        // without planner info, so the nickname is empty while the other fields still fill in.
        ReflectionHelpers.<Map<String, ?>>getField(ApiTestSupport.api, "planners").remove("9002");
        InfinityCourseActivity a = open("102", "3");
        assertEquals("新手入门免费课", text(a, R.id.tv_title));
        View intro = page(a, 0);
        assertEquals("", text(intro, R.id.tv_nick_name));
        assertEquals("股市新手", text(intro, R.id.tv_user_apply));
        a = open("105", "6");
        assertEquals("¥30/月", text(a, R.id.text_price_month));
        intro = page(a, 0);
        assertEquals("", text(intro, R.id.tv_nick_name));
        assertEquals("更新频率", text(intro, R.id.tv_course_except_tile));
        a.findViewById(R.id.btn_pay).performClick();   // reported without a planner

        // Closed at once, while the stand-in (which answers under its own lock) is held: the follow
        // fails (no such planner), and the detail, catalog and comment replies come after.
        synchronized (ApiTestSupport.api) {
            intro.findViewById(R.id.btn_attention).performClick();
            // Removed from opened so teardown does not destroy it a second time.
            opened.remove(opened.size() - 1).pause().stop().destroy();
        }
        // The held replies arrive only after the lock is released, at a destroyed activity, and
        // must be dropped without touching its views.
        ApiTestSupport.settle();
        ApiTestSupport.api.buy("103");   // a buyer's comment tab reaches the page too
        // Each activity is built and destroyed while the lock is held, so every reply, detail,
        // catalog and comments, lands after destruction.
        for (String[] course : new String[][]{{"101", "3"}, {"103", "5"}}) {
            Intent intent = new Intent().putExtra("course_id", course[0]).putExtra("type", course[1]);
            synchronized (ApiTestSupport.api) {
                Robolectric.buildActivity(InfinityCourseActivity.class, intent).setup().pause().stop().destroy();
            }
            ApiTestSupport.settle();
        }
    }
}
