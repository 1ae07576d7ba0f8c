/*
 * Drives the course centre against CourseApiServer. CourseMainActivityCourse and the embedded
 * CourseMainFragment show recommended courses and tag tabs, and save the fetched tags for the next
 * launch. They also page, refresh and filter category lists, react to failed requests, format
 * course rows, and gate the my-course screen behind login. Each test starts a fresh server and
 * binds the host service; afterwards the RemoteServiceManager singleton is cleared so the next
 * test binds again. Helpers reach pages through the private viewPager field, read row titles and
 * shown texts, and read analytics events from the host context.
 */
package sina.com.cn.courseplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.CommonService;
import com.sina.licaishi.HostContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.example.CourseApiServer;
import sina.com.cn.courseplugin.ApiTestSupport;
import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.CourseAdapter;
import sina.com.cn.courseplugin.model.CourseRemmmoundModel;
import sina.com.cn.courseplugin.model.CourseViewModel;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.activity.CourseMainActivityCourse;
import sina.com.cn.courseplugin.ui.activity.InfinityCourseActivity;
import sina.com.cn.courseplugin.ui.activity.MyCourseActivity;
import sina.com.cn.courseplugin.ui.fragment.CourseMainFragment;
import sina.com.cn.courseplugin.ui.view.ClassTypePopup;
import sina.com.cn.courseplugin.ui.view.CourseFilterPopup;
import sina.com.cn.courseplugin.ui.viewholder.CourseItemHolder;

@RunWith(RobolectricTestRunner.class)
public class CourseCentreTest {
    /**
     * Kept so a test can switch the visitor state the manager reads.
     */
    private CommonService host;

    @Before
    public void setUp() throws Exception {
        ApiTestSupport.startApi();
        host = ApiTestSupport.bindHost();
    }

    @After
    public void unbindHost() {
        ReflectionHelpers.setStaticField(RemoteServiceManager.class, "instance", null);
    }

    private static CourseMainActivityCourse start() throws Exception {
        CourseMainActivityCourse a = Robolectric.buildActivity(CourseMainActivityCourse.class).setup().get();
        ApiTestSupport.settle();
        return a;
    }

    /** Texts of the shown TextViews below view, in order. */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the owner's private viewPager field and asks its adapter for the fragment at index.
     */
    private static Fragment page(Object owner, int index) {
        ViewPager pager = ReflectionHelpers.getField(owner, "viewPager");
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.all_recyclerview);
    }

    /**
     * Only rows with a course_title view count, so the load-more footer row is skipped. Only
     * laid-out children are read.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.course_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /**
     * The host context's recorded events, each a list of the event name and its arguments.
     */
    private static List<List<Object>> events() {
        return ((HostContext) RePlugin.getHostContext()).sensorStatisticEvent.events;
    }

    /** A finger pulls the list down by 300px and lets go. */
    private static void pull(View refreshLayout) {
        // Down at y 100, moves to 250 and 400, up at 400: a 300 px drag over 150 ms of event time.
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void courseCentreShowsRecommendAndTabsAndSavesTagsForNextLaunch() throws Exception {
        // The controller is kept for the configuration change and recreate below.
        ActivityController<CourseMainActivityCourse> c = Robolectric.buildActivity(CourseMainActivityCourse.class).setup();
        ApiTestSupport.settle();
        CourseMainActivityCourse a = c.get();
        RecyclerView chosen = a.findViewById(R.id.lcs_course_chosen);
        assertEquals(5, chosen.getAdapter().getItemCount());
        List<String> row = texts(chosen.getChildAt(0), new ArrayList<String>());
        // Index 2 holds the update time and is checked by its suffix alone.
        assertEquals(Arrays.asList("个股精选实战课", "王明", "¥199"), Arrays.asList(row.get(0), row.get(1), row.get(3)));
        assertTrue(row.get(2).endsWith(" 更新"));
        // Scrolling brings position 2 into view, since findViewHolderForAdapterPosition only
        // returns bound rows.
        chosen.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥99", text(chosen.findViewHolderForAdapterPosition(2).itemView, R.id.lcs_tv_topprice));   // course 103's whole-number price
        // A recommended course without planner_info opens on a tap, reported without a planner.
        ((CourseAdapter) chosen.getAdapter()).updateCourses(Arrays.asList(
                new Gson().fromJson("{course_id:'113',type:'5',title:'T'}", CourseRemmmoundModel.class)), "2024-01-01 00:00:00");
        shadowOf(Looper.getMainLooper()).idle();
        chosen.getChildAt(0).performClick();
        assertEquals("113", shadowOf(a).getNextStartedActivity().getStringExtra("course_id"));
        // The event carries null planner fields, then the title, then "0" last.
        assertEquals(Arrays.<Object>asList("click_recommend_course", null, null, "T", "0"), events().get(events().size() - 1));
        // The first child of magicindicator holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.magicindicator)).getChildAt(0);
        assertEquals(Arrays.asList("全部", "试听", "个股", "解盘", "战法"), texts(tabs, new ArrayList<String>()));
        // This launch shows "全部" and four tags, yet all five fetched tags are saved, names and ids
        // in the same order. The next launch below builds its tabs from them.
        assertEquals(Arrays.asList("试听", "个股", "解盘", "战法", "期权"), SharedPrefsHelper.getStringList(a, "name"));
        assertEquals(Arrays.asList("148590", "148591", "148592", "148593", "148594"), SharedPrefsHelper.getStringList(a, "id"));

        tabs.getChildAt(2).performClick();
        ApiTestSupport.settle();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.lcs_course_viewpager)).getCurrentItem());
        // The chosen tab turns 0xFFF0423B, and a click_tab event carries its title.
        assertEquals(0xFFF0423B, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertTrue(events().contains(Arrays.<Object>asList("click_tab", "解盘")));

        // Turned to landscape, the screen stays with its tabs and chosen page.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        // assertSame shows the rotation did not recreate the activity, so the tabs and the page
        // stay.
        assertSame(a, c.get());
        assertEquals(Arrays.asList("全部", "试听", "个股", "解盘", "战法"), texts(tabs, new ArrayList<String>()));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.lcs_course_viewpager)).getCurrentItem());

        // Recreated by the system (e.g. after the process was ended), the chosen tab lists its own
        // category again.
        c.recreate();
        ApiTestSupport.settle();
        ViewPager pager = c.get().findViewById(R.id.lcs_course_viewpager);
        // instantiateItem returns the fragment the recreated pager holds at position 2, whose list
        // shows that tag's three courses again.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(Arrays.asList("个股精选实战课", "趋势跟踪月度订阅", "价值投资月度订阅"), titles(list(shown)));

        // The next launch builds "全部" plus the saved tags; the last tab lists tag 148594's courses.
        CourseMainActivityCourse b = start();
        tabs = (ViewGroup) ((ViewGroup) b.findViewById(R.id.magicindicator)).getChildAt(0);
        assertEquals(Arrays.asList("全部", "试听", "个股", "解盘", "战法", "期权"), texts(tabs, new ArrayList<String>()));
        tabs.getChildAt(5).performClick();
        ApiTestSupport.settle();
        // Four courses plus the footer row.
        assertEquals(4 + 1, list(page(b, 5)).getAdapter().getItemCount());
        assertEquals("期权策略月度订阅", titles(list(page(b, 5))).get(0));
    }

    @Test
    public void categoryListLoadsMoreRefreshesAndOpensCourse() throws Exception {
        CourseMainActivityCourse a = start();
        Fragment all = page(a, 0);
        RecyclerView list = list(all);
        // Page one holds 10 courses plus the load-more footer.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("个股精选实战课", titles(list).get(0));

        // Scrolling to the bottom loads the next page, bringing the total to 12.
        list.scrollBy(0, 100000);
        ApiTestSupport.settle();
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        // Leaving the bottom and reaching it again adds nothing, and the footer switches to its
        // no-more text.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        ApiTestSupport.settle();
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        assertEquals("没有更多", text(list, R.id.tv_load_more));

        // Back at the top before pulling; the refresh reloads page one, dropping back to 10
        // courses.
        list.scrollToPosition(0);
        ApiTestSupport.settle();
        pull(all.getView().findViewById(R.id.swip_all));
        ApiTestSupport.settle();
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        // Child 0 is the first course, so child 1 opens the second, course 102, with its type and
        // the tag "0". The last event carries the planner's id and name, the title, and the tag
        // last.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(InfinityCourseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("course_id"));
        assertEquals("3", open.getStringExtra("type"));
        assertEquals("0", open.getStringExtra("tag"));
        assertEquals(Arrays.<Object>asList("click_analyze_course", "9002", "李华", "新手入门免费课", "1", "0"),
                events().get(events().size() - 1));
    }

    @Test
    public void priceAndStatusFiltersCombineAndReloadPageOne() throws Exception {
        CourseMainActivityCourse a = start();
        Fragment all = page(a, 0);
        View root = all.getView();
        RecyclerView list = list(all);

        // Opening the price filter shows the dark backdrop and turns the price label red.
        root.findViewById(R.id.lcs_price_choice).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.popublackbg).getVisibility());
        assertEquals(0xFFF0423B, ((TextView) root.findViewById(R.id.priceTextview)).getCurrentTextColor());
        // The popups are private fields, read by reflection.
        CourseFilterPopup price = ReflectionHelpers.getField(all, "pricePopup");
        // Choosing free closes the popup, hides the backdrop, renames the label and reloads page
        // one with only free courses.
        price.freeText.performClick();
        ApiTestSupport.settle();
        assertEquals(View.GONE, root.findViewById(R.id.popublackbg).getVisibility());
        assertEquals("免费", text(root, R.id.priceTextview));
        assertEquals(Arrays.asList("新手入门免费课", "均线战法免费回放"), titles(list));

        root.findViewById(R.id.lcs_type_choice).performClick();
        ClassTypePopup status = ReflectionHelpers.getField(all, "typePopup");
        // The status filter adds to the price filter: ended and free together leave one course.
        status.overText.performClick();
        ApiTestSupport.settle();
        assertEquals("已结课", text(root, R.id.typeTextview));
        assertEquals("免费", text(root, R.id.priceTextview));
        assertEquals(Arrays.asList("均线战法免费回放"), titles(list));
        assertEquals(0xFFF0423B, status.overText.getCurrentTextColor());
        // Each choice is reported with its value and the tag "0".
        assertTrue(events().contains(Arrays.<Object>asList("click_analyze_price_of_screening", "free", "0")));
        assertTrue(events().contains(Arrays.<Object>asList("click_analyze_item_of_screening", "end", "0")));

        // Free courses before their start: none, so the empty layout replaces the list.
        root.findViewById(R.id.lcs_type_choice).performClick();
        status.sellText.performClick();
        ApiTestSupport.settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failedRequestsToastAndFailedRefreshShowsEmptyLayout() throws Exception {
        CourseMainActivityCourse a = start();
        Fragment all = page(a, 0);
        RecyclerView list = list(all);
        String api = System.getProperty(CourseApiServer.SETTING);
        // The test expects this loopback address to refuse connections so requests fail; the
        // finally block restores the real address.
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:1");
        try {
            list.scrollBy(0, 100000);
            ApiTestSupport.waitUntil(() -> "网络异常,加载失败".equals(ShadowToast.getTextOfLatestToast()));
            // A failed load-more keeps the rows and resets the footer to its load-more text.
            assertEquals("加载更多", text(list, R.id.tv_load_more));
            assertEquals(10 + 1, list.getAdapter().getItemCount());
            // The next scroll to the bottom asks for the failed page again.
            System.setProperty(CourseApiServer.SETTING, api);
            list.scrollBy(0, -300);
            list.scrollBy(0, 100000);
            ApiTestSupport.settle();
            assertEquals(12 + 1, list.getAdapter().getItemCount());
            System.setProperty(CourseApiServer.SETTING, "127.0.0.1:1");

            list.scrollToPosition(0);
            ApiTestSupport.settle();
            pull(all.getView().findViewById(R.id.swip_all));
            // A failed refresh swaps the list for the empty layout.
            ApiTestSupport.waitUntil(() -> "网络异常,无法刷新".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, all.getView().findViewById(R.id.empty_layout).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        } finally {
            System.setProperty(CourseApiServer.SETTING, api);
        }
    }

    @Test
    public void embeddedCourseHomeShowsRecommendAndSavedTagTabs() throws Exception {
        // Tags are saved before the fragment starts, so it builds its tabs from them.
        SharedPrefsHelper.putStringList(RuntimeEnvironment.getApplication(), "name", Arrays.asList("个股", "期权"));
        SharedPrefsHelper.putStringList(RuntimeEnvironment.getApplication(), "id", Arrays.asList("148591", "148594"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseMainFragment home = new CourseMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ApiTestSupport.settle();

        assertEquals(5, ((RecyclerView) home.getView().findViewById(R.id.lcs_course_chosen)).getAdapter().getItemCount());
        ViewGroup indicator = home.getView().findViewById(R.id.indicatorlayout);
        // The last child of indicatorlayout holds the tab views. Unlike the activity there is no
        // "全部" tab, so page 0 lists the first saved tag's courses.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(indicator.getChildCount() - 1);
        assertEquals(Arrays.asList("个股", "期权"), texts(tabs, new ArrayList<String>()));
        assertEquals(Arrays.asList("个股精选实战课", "趋势跟踪月度订阅", "价值投资月度订阅"), titles(list(page(home, 0))));
        tabs.getChildAt(1).performClick();
        ApiTestSupport.settle();
        assertEquals(4 + 1, list(page(home, 1)).getAdapter().getItemCount());
        // After loading, the saved tags are replaced by the five fetched ones.
        assertEquals(5, SharedPrefsHelper.getStringList(activity, "name").size());
    }

    @Test
    public void rowStatusTimeAndPriceFollowSysTimeAndDates() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.lcs_courselist_item, null);
        CourseItemHolder holder = new CourseItemHolder(row, RuntimeEnvironment.getApplication());
        // The type and price are filled in per case; the start, end and update times are fixed.
        String json = "{course_id:'9',type:'%s',title:'T',subscription_price:'%s',start_date:'2024-03-10 09:00:00',"
                + "end_date:'2024-04-10 09:00:00',last_utime:'2024-03-20 14:30:00',planner_info:{name:'N'}}";
        // Columns are type, price, current time passed to bind, expected time text, price text,
        // status drawable and status visibility. Before the start date the row shows the start day
        // and the selling tag. Between start and end it shows the update time and the open tag;
        // after the end it shows the over tag. Prices drop their decimals, so 9.90 shows as ¥9,
        // and zero shows as free. Type 3 with a null time hides the tag.
        Object[][] cases = {
                {"5", "9.90", "2024-03-01 00:00:00", "2024-03-10 开讲", "¥9", R.drawable.course_selltag, View.VISIBLE},
                {"5", "199.00", "2024-03-15 00:00:00", "03-20 14:30 更新", "¥199", R.drawable.course_opentag, View.VISIBLE},
                {"5", "0.00", "2024-04-11 00:00:00", "03-20 14:30 更新", "免费", R.drawable.course_overtag, View.VISIBLE},
                {"3", "0.00", null, "03-20 14:30 更新", "免费", R.drawable.course_opentag, View.INVISIBLE},
        };
        for (Object[] c : cases) {
            CourseViewModel course = new Gson().fromJson(String.format(json, c[0], c[1]), CourseViewModel.class);
            // The holder is reused, so each bind must overwrite every field the previous case set.
            holder.bind(course, (String) c[2], false, 0, "0");
            assertEquals(c[3], text(row, R.id.lcs_cuorsetime));
            assertEquals(c[4], text(row, R.id.lcs_courseprice));
            ImageView tag = row.findViewById(R.id.coursetype);
            assertEquals(c[5], shadowOf(tag.getDrawable()).getCreatedFromResId());
            assertEquals(c[6], tag.getVisibility());
        }
    }

    @Test
    public void myCoursesOpensOnlyWhenNoLoginDialogWasNeeded() throws Exception {
        CourseMainActivityCourse a = start();
        host.visitor = true;
        // A visitor gets the login dialog and nothing starts.
        a.findViewById(R.id.turntomycourse).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Dismissed before the logged-in try.
        ShadowDialog.getLatestDialog().dismiss();

        host.visitor = false;
        // A logged-in user goes straight to MyCourseActivity.
        a.findViewById(R.id.turntomycourse).performClick();
        assertEquals(MyCourseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
