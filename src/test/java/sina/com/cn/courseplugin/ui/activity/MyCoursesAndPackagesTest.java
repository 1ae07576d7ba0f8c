/*
 * Drives MyCourseActivity, CourseMainActivityNew and MyCourseActivityNew under Robolectric against
 * the course API that ApiTestSupport starts. Each test seeds purchases with api.buy before
 * building the activity. It calls settle() after every action so API replies reach the views
 * before anything is asserted. The helpers read row views out of a RecyclerView by adapter
 * position, imitate a pull-to-refresh drag, and take the next started Intent from the activity's
 * shadow. The bound host's visitor, loggedOut and phone fields are shared with the activities and
 * steer login handling and the URLs they build.
 */
package sina.com.cn.courseplugin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.com.cn.courseplugin.ApiTestSupport.settle;
import static sina.com.cn.courseplugin.ApiTestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.licaishi.CommonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import api.example.CourseApiServer;
import sina.com.cn.courseplugin.ApiTestSupport;
import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.api.CourseApi;

/**
 * MyCourseActivity, CourseMainActivityNew and MyCourseActivityNew against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesAndPackagesTest {
    /**
     * Bound afresh in setUp; tests flip its visitor flag between steps to change what the activity
     * does on its next load.
     */
    private CommonService host;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the API running and a host bound; no
        // purchase is seeded here, which the tests expecting an empty list rely on.
        ApiTestSupport.startApi();
        host = ApiTestSupport.bindHost();
        // This phone number is expected back as the phone query parameter in the real-name and
        // live-room URLs asserted below.
        host.phone = "13800000000";
    }

    private static String text(View v, int id) {
        // Casts to TextView, so an id that is missing under v, or that names another view type,
        // fails the test with an exception instead of a false assertion.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(View list, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out; it returns null
        // otherwise, which is why callers scroll to a position and settle before reading it.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A drag down by 300px from the top of the refresh layout, then release. */
    private static void pull(View refresh) {
        // All three events share one down time t and x = 50; y goes 10 → 310, a 300px drag, and
        // the up event at 310 releases it so the refresh layout can fire its refresh.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 310}, {MotionEvent.ACTION_UP, 310}};
        for (int[] m : moves) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so m[0]
            // is the action and m[1] the y coordinate.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
    }

    private static Intent next(Activity a) {
        // Each call removes the intent from the shadow's queue, so successive calls return
        // successive starts, and null means the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void myCoursesListsPagesAndOpensRows() throws Exception {
        // Five purchases give five rows plus the load-more footer, hence 5 + 1 below.
        for (String id : new String[]{"105", "107", "108", "109", "110"}) {
            ApiTestSupport.api.buy(id);
        }
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        settle();
        assertEquals("我的课程", text(a.getWindow().getDecorView(), R.id.course_toolbar_title));
        assertEquals(View.GONE, a.findViewById(R.id.course_toolbar_share).getVisibility());
        RecyclerView list = a.findViewById(R.id.all_recyclerview);
        // Rows and the load-more footer: 105 (type 6, running), 107 (ended), 108, 109 (type 6),
        // 110 (type 6, expired, no subscription).
        assertEquals(5 + 1, list.getAdapter().getItemCount());
        // The running type 6 course shows an expiry date in place of a lesson count and keeps its
        // renew button visible; row 2 below shows a lesson count and hides that button.
        assertTrue(text(row(list, 0), R.id.lcs_tv_class).matches("\\d{4}-\\d\\d-\\d\\d 到期"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_xufei).getVisibility());
        assertEquals("全课时", text(row(list, 1), R.id.lcs_tv_class));
        assertEquals("已完结", text(row(list, 1), R.id.lcs_cuorsetime));
        assertTrue(text(row(list, 2), R.id.lcs_tv_class).matches("\\d+课时"));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_xufei).getVisibility());
        assertEquals("已到期", text(row(list, 4), R.id.lcs_tv_class));

        // Scrolling far past the end reaches the footer; with every bought course already on the
        // first page, the next-page load finds nothing and the footer changes its text.
        list.scrollBy(0, 2000);
        settle();
        assertEquals("没有更多", text(list, R.id.tv_load_more));

        // The ended course opens InfinityCourseActivity and passes id, type and title as string
        // extras.
        row(list, 1).performClick();
        Intent detail = next(a);
        assertEquals(InfinityCourseActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("107", detail.getStringExtra("course_id"));
        assertEquals("3", detail.getStringExtra("type"));
        assertEquals("波段操作大师课", detail.getStringExtra("title"));
        // The expired row with no subscription starts no activity and shows a fragment tagged
        // "course" instead.
        row(list, 4).performClick();
        settle();
        assertNull(next(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("course"));

        // A free course enrolled from its detail page shows after a pull to refresh.
        ApiTestSupport.Answer<String> enrol = new ApiTestSupport.Answer<>();
        // Enrols course 102 through the API directly; await blocks until the reply arrives, so the
        // enrolment exists before the refresh.
        CourseApi.addCourseStudy("t", "102", "", enrol);
        enrol.await();
        // SwipeRefreshLayout only starts a refresh when its child cannot scroll further up, so the
        // list is brought back to the top before the pull.
        list.scrollToPosition(0);
        settle();
        pull(a.findViewById(R.id.swip_all));
        settle();
        // One more row than before, with the new enrolment sorted first.
        assertEquals(6 + 1, list.getAdapter().getItemCount());
        assertEquals("新手入门免费课", text(row(list, 0), R.id.course_title));
    }

    @Test
    public void emptyLayoutOnNoCoursesOrAFailedRefreshUntilAListLoads() throws Exception {
        // No purchase is seeded, so the first load returns no courses and the empty layout
        // replaces the list.
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        settle();
        View empty = a.findViewById(R.id.lin_no_course), list = a.findViewById(R.id.all_recyclerview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Keeps the real address to restore later; the replacement address makes the refresh
        // request fail.
        String live = System.getProperty(CourseApiServer.SETTING);
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:1");
        pull(a.findViewById(R.id.swip_all));
        // A failed request ends in a toast, so the test waits for that toast rather than relying
        // on settle.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // With the address restored and one purchase seeded, the next pull loads a list and swaps
        // it in for the empty layout.
        System.setProperty(CourseApiServer.SETTING, live);
        ApiTestSupport.api.buy("107");
        pull(a.findViewById(R.id.swip_all));
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void packagesShowBannerBuyGridAndMemberListAndReloadAfterLogin() throws Exception {
        // As a visitor, the package the user has not bought shows a login button as well as the
        // buy controls.
        host.visitor = true;
        // Only 9001 is bought, so row 0 uses the VIP layout and row 1 uses the buy layout.
        ApiTestSupport.api.buy("9001");
        CourseMainActivityNew a = Robolectric.buildActivity(CourseMainActivityNew.class).setup().get();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.course_toolbar).getVisibility());
        RecyclerView list = a.findViewById(R.id.recycle_view);
        View bought = row(list, 0);
        assertEquals(View.VISIBLE, bought.findViewById(R.id.root_layout_vip).getVisibility());
        assertEquals(View.GONE, bought.findViewById(R.id.root_layout_buy).getVisibility());
        assertEquals("王明·VIP服务包", text(bought, R.id.course_title_vip));
        // The banner's cfg goes to the host's banner listener as JSON.
        bought.findViewById(R.id.top_banner_img).performClick();
        // The banner's cfg reaches the host as JSON inside the base_url extra, so its img field is
        // matched as a quoted JSON pair.
        assertTrue(next(a).getStringExtra("base_url").contains("\"img\":\"http://img.portal.example/banner/9001.png\""));

        list.scrollToPosition(1);
        settle();
        View notBought = row(list, 1);
        assertEquals(View.VISIBLE, notBought.findViewById(R.id.root_layout_buy).getVisibility());
        RecyclerView grid = notBought.findViewById(R.id.recycle_buy);
        // The not-bought package lists six service items in its grid.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("精英直播间", text(row(grid, 0), R.id.grid_title));
        assertEquals(R.drawable.icon_live, shadowOf(((ImageView) row(grid, 0).findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
        notBought.findViewById(R.id.tv_goto_buy).performClick();
        assertEquals("http://advisor.example/wap/weixinPlannerAd?puid=9002", next(a).getStringExtra("base_url"));

        TextView login = notBought.findViewById(R.id.tv_login_buy);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The login button logs the host out and starts the login activity for a result with
        // request code 10011.
        login.performClick();
        assertTrue(host.loggedOut);
        ShadowActivity.IntentForResult toLogin = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10011, toLogin.requestCode);
        assertEquals("com.sina.licaishi.ui.activity.LoginActivity", toLogin.intent.getComponent().getClassName());
        // The user logs in as the owner of package 9002: back from login, the list reloads.
        host.visitor = false;
        // Buying 9002 before delivering RESULT_OK to that request means the reload the result
        // triggers must show row 1 in the VIP layout.
        ApiTestSupport.api.buy("9002");
        shadowOf(a).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        settle();
        list.scrollToPosition(1);
        settle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.root_layout_vip).getVisibility());

        // Counting served requests before and after the pull shows that the refresh actually
        // reaches the API.
        int served = ApiTestSupport.api.served();
        list.scrollToPosition(0);
        settle();
        pull(a.findViewById(R.id.swipe_refresh));
        settle();
        assertTrue(ApiTestSupport.api.served() > served);

        // The real-name link carries the host phone as a query parameter.
        a.findViewById(R.id.tv_goto_finsh).performClick();
        assertTrue(next(a).getStringExtra("base_url").startsWith("https://realname.example/?platform=lcs&phone=13800000000"));
    }

    @Test
    public void memberRowsShowAndOpenByType() throws Exception {
        ApiTestSupport.api.buy("9001");
        CourseMainActivityNew a = Robolectric.buildActivity(CourseMainActivityNew.class).setup().get();
        settle();
        // Member rows sit in a nested RecyclerView inside the bought package's row.
        RecyclerView rows = row(a.findViewById(R.id.recycle_view), 0).findViewById(R.id.recycle_vip);
        // Seeded rows of package 9001: live on air, live, course (bz 6), package, circle, none,
        // instructions, link, course without access (ver 3).
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_live_icon).getVisibility());
        // The on-air live row shows its live icon, hides the go-look text, and shows the expiry
        // date instead.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.tv_go_look).getVisibility());
        assertTrue(text(row(rows, 0), R.id.tv_time).matches("有效期至\\d{4}-\\d\\d-\\d\\d"));
        row(rows, 0).performClick();
        // The platform and phone parameters are added to the live address; row 1 covers an address
        // that has no query of its own.
        assertEquals("http://live.example/room/5001?platform=lcs&phone=13800000000&rid=5001", next(a).getStringExtra("base_url"));
        assertEquals("点击进入", text(row(rows, 1), R.id.tv_go_look));
        row(rows, 1).performClick();   // a live address without a query
        assertEquals("http://live.example/room/5002?platform=lcs&phone=13800000000", next(a).getStringExtra("base_url"));

        // A course row shows its last update time and opens PlayerCourseActivity with the course
        // id and type 6.
        assertTrue(text(row(rows, 2), R.id.tv_go_look).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d更新"));
        row(rows, 2).performClick();
        Intent player = next(a);
        assertEquals(PlayerCourseActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("105", player.getStringExtra("course_id"));
        assertEquals("6", player.getStringExtra("type"));

        row(rows, 3).performClick();
        Intent pkg = next(a);
        assertEquals("com.sina.licaishi.ui.activity.PkgDetailActivity", pkg.getComponent().getClassName());
        // The package row passes its id as a serializable extra rather than a string.
        assertEquals("5003", pkg.getSerializableExtra("point_data"));
        row(rows, 4).performClick();
        assertEquals("5004", next(a).getStringExtra("param_circle_id"));
        row(rows, 5).performClick();
        // The row typed none starts nothing.
        assertNull(next(a));
        assertEquals("查看使用说明", text(row(rows, 6), R.id.tv_go_look));
        row(rows, 6).performClick();
        assertEquals("http://course.example/html5/h5_v3/instruction.html", next(a).getStringExtra("base_url"));
        row(rows, 7).performClick();
        assertEquals("http://course.example/page/calendar", next(a).getStringExtra("base_url"));

        View locked = row(rows, 8);
        // The course without access shows the no-access text and its own icon; the last row hides
        // its bottom divider.
        assertEquals("暂无权限", text(locked, R.id.tv_time));
        assertEquals(R.drawable.icon_zhizun, shadowOf(((ImageView) locked.findViewById(R.id.iv_live_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, locked.findViewById(R.id.bottom_line).getVisibility());
        locked.performClick();
        // Clicking a locked row opens the purchase page of the package that holds it.
        assertEquals("http://course.example/wap/weixinPlannerAd?puid=9001", next(a).getStringExtra("base_url"));
    }

    @Test
    public void myPackagesEmptyForANewUserThenTheBoughtPackage() throws Exception {
        MyCourseActivityNew a = Robolectric.buildActivity(MyCourseActivityNew.class).setup().get();
        settle();
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // A user with no purchases sees the empty layout and the list is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        a.findViewById(R.id.tv_go_know).performClick();
        // The empty layout's button opens the package list.
        assertEquals(CourseMainActivityNew.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.tv_goto_finsh).performClick();
        assertTrue(next(a).getStringExtra("base_url").startsWith("https://realname.example/?platform=lcs&phone=13800000000"));

        // After a purchase, one pull replaces the empty layout with a single package row.
        ApiTestSupport.api.buy("9001");
        pull(a.findViewById(R.id.swipe_refresh));
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("王明·VIP服务包", text(row(list, 0), R.id.course_title_vip));
        a.findViewById(R.id.mycourse_back).performClick();
        // The back button finishes the activity.
        assertTrue(a.isFinishing());
    }
}
