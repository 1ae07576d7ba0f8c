/*
 * Exercises PlayerCourseActivity under Robolectric against the course API each test starts itself,
 * with purchases seeded before start(). start() binds a host with a bound phone and sets the
 * active network. It then builds the activity from key/value extras, settles pending API replies
 * and lays out the window, so the catalog's ExpandableListView has child rows to search. The
 * helpers find a catalog row by lesson title, read its play mark, flatten the latest dialog's
 * visible texts, and count lesson reports through the statistics endpoint. The fields host and a
 * are set by start(), so every helper needs start() to have run first.
 */
package sina.com.cn.courseplugin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sina.licaishi.CommonService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import sina.com.cn.courseplugin.ApiTestSupport;
import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.view.PlayerLayout;

@RunWith(RobolectricTestRunner.class)
public class PlayerCourseActivityTest {
    /**
     * Set by start(); tests change visitor and boundPhone later to steer how playVideo reacts to a
     * paid lesson.
     */
    private CommonService host;
    private PlayerCourseActivity a;

    /**
     * Plays the host: the bound service (phone bound) and the network (a ConnectivityManager type,
     * -1 none, null Robolectric's mobile default); the test starts the API stand-in first.
     */
    private ActivityController<PlayerCourseActivity> start(Integer net, String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new host is bound on every start(), and boundPhone is set true so paid lessons pass
        // the verify check unless a test clears it.
        host = ApiTestSupport.bindHost();
        host.boundPhone = true;
        // The subtype is 0 here; a null net keeps whatever network Robolectric already reports.
        network(net, 0);
        Intent intent = new Intent(app, PlayerCourseActivity.class);
        // Extras come as name/value pairs, e.g. "course_id", "101", "classID", "10112" give two
        // string extras; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume; settle lets the detail and
        // catalog replies land, and layout runs after that so rows exist for the new data.
        ActivityController<PlayerCourseActivity> c = Robolectric.buildActivity(PlayerCourseActivity.class, intent).setup();
        a = c.get();
        ApiTestSupport.settle();
        layout();
        return c;
    }

    private static void network(Integer type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (type != null) {
            // A negative type means no active network (null info); any other type installs a
            // connected NetworkInfo of that type and subtype.
            shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        }
    }

    private void layout() {
        View decor = a.getWindow().getDecorView();
        // The window is measured exactly at 1080x1920 and laid out so list rows get created; it is
        // called again after clicks that rebind the catalog.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The catalog row of the lesson with this title. */
    private View row(String title) {
        ExpandableListView list = a.findViewById(R.id.expand_list);
        // Only laid-out children are searched, so a lesson scrolled off screen or not yet laid out
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_child_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The row's mark ("正在播放", "上次观看", ...) or "" when none shows. */
    private String mark(String title) {
        TextView play = row(title).findViewById(R.id.tv_play);
        // A hidden mark reads as "" even if the view still holds text.
        return play.getVisibility() == View.VISIBLE ? play.getText().toString() : "";
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All texts of the latest dialog, joined by "|". */
    private static String dialogText() {
        StringBuilder b = new StringBuilder();
        // Walks the dialog's decor depth-first; each visible TextView adds its text and a '|', so
        // a title, message and two buttons read "a|b|c|d|" with a trailing bar.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Visibility is tested only on each TextView itself, so text inside a hidden parent group
        // is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /**
     * Counts, per class id, how many statistics requests this test has made itself.
     */
    private final Map<String, Integer> probes = new HashMap<>();

    /** How often the plug-in reported a lesson to the stand-in (each probe here counts one too). */
    private int clicks(String classId) throws Exception {
        ApiTestSupport.Answer<String> answer = new ApiTestSupport.Answer<>();
        CourseApi.getCourseStatistics("test", classId, false, answer);
        // The statistics request itself raises click_num, so each probe's count is subtracted.
        // First probe: 1 report + 1 probe = 2, minus 1 → 1. Second probe: 1 report + 2 probes = 3,
        // minus 2 → 1.
        return new JSONObject(answer.await().body).getJSONObject("data").getInt("click_num") - probes.merge(classId, 1, Integer::sum);
    }

    private static String pref(String key) {
        // Missing keys read as "".
        return SharedPrefsHelper.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void opensOnTheClassLessonMarksItAndSwitchesLessons() throws Exception {
        ApiTestSupport.startApi().buy("101");
        // Opening on classID 10112 marks that lesson as playing, stores it and its chapter id as
        // the last played, and reports it once.
        start(ConnectivityManager.TYPE_WIFI, "course_id", "101", "classID", "10112", "type", "3", "jump_type", "push");

        assertEquals("正在播放", mark("1.2 读懂财报"));
        assertEquals(View.VISIBLE, row("1.2 读懂财报").findViewById(R.id.play_gif).getVisibility());
        assertEquals("", mark("1.1 课程导读"));
        assertEquals("10112", pref("lastplay"));
        assertEquals("c1011", pref("lastplaychapterid"));
        assertEquals(1, clicks("10112"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lookbottom).getVisibility());
        assertEquals("个股精选实战课", text(R.id.indiction_title));
        assertEquals("5课时", text(R.id.tv_user_time));
        assertEquals("总课时", text(R.id.tv_typetitle));
        assertEquals("有一年以上炒股经验的投资者", text(R.id.tv_user_apply));

        ExpandableListView list = a.findViewById(R.id.expand_list);
        View other = row("1.3 估值方法");
        // Clicking another lesson switches playback; layout runs again so the rows rebind, and the
        // previous lesson gets the last-watched mark.
        list.performItemClick(other, list.indexOfChild(other), 0);
        layout();
        assertEquals("正在播放", mark("1.3 估值方法"));
        assertEquals("上次观看", mark("1.2 读懂财报"));
        assertEquals("10113", pref("lastplay"));
        // The report for the new lesson is sent asynchronously, so it is settled before counting.
        ApiTestSupport.settle();
        assertEquals(1, clicks("10113"));

        // The push button shows on the catalog tab only.
        ((ViewGroup) a.findViewById(R.id.play_view_indicator)).getChildAt(0).performClick();
        // Tab 0 hides the push button and tab 1 shows it again.
        assertEquals(View.GONE, a.findViewById(R.id.lookbottom).getVisibility());
        ((ViewGroup) a.findViewById(R.id.play_view_indicator)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lookbottom).getVisibility());
        a.findViewById(R.id.lookbottom).performClick();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(InfinityCourseActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("101", back.getStringExtra("course_id"));
        // Going back to the course uses CLEAR_TOP and SINGLE_TOP, and this activity finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fullscreenBackShareAndSettingsObserver() throws Exception {
        ApiTestSupport.startApi().buy("101");
        ActivityController<PlayerCourseActivity> c = start(ConnectivityManager.TYPE_WIFI, "course_id", "101", "classID", "10111");
        PlayerLayout player = a.findViewById(R.id.playerlayout);
        Configuration config = new Configuration(a.getResources().getConfiguration());

        player.fullScreenButton.performClick();
        // The fullscreen button only requests landscape; the test delivers the matching
        // configuration itself so the activity's landscape handling runs.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(config);
        assertEquals(View.GONE, a.findViewById(R.id.rela_indicator).getVisibility());
        assertEquals(View.GONE, player.shareButton.getVisibility());
        // In landscape the tab bar, the share button and the push button are all hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lookbottom).getVisibility());

        // Back in landscape only returns to portrait.
        a.onBackPressed();
        // Back in landscape only requests portrait again and leaves the activity running.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(config);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rela_indicator).getVisibility());
        assertEquals(View.VISIBLE, player.shareButton.getVisibility());

        player.shareButton.performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // The share intent carries the course title, planner name and summary from the course
        // detail.
        assertEquals("com.sina.licaishi.ui.activity.ShareTransParentActivity", share.getComponent().getClassName());
        assertEquals("个股精选实战课", share.getStringExtra("title"));
        assertEquals("王明", share.getStringExtra("lcs"));
        assertEquals("从财报到盘面，系统讲解选股方法。", share.getStringExtra("summary"));

        // One observer while resumed, none while paused.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A Settings.System observer is registered on resume and removed on pause; 1, 0, 1 shows
        // that resuming again does not add a second one.
        assertEquals(1, shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).size());
        c.pause();
        assertEquals(0, shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).size());
        c.resume();
        assertEquals(1, shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).size());

        player.backButton.performClick();
        // The player's own back button finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void playVideoByNetworkTypeLoginPhoneAndPurchase() throws Exception {
        // Unbought course, no classID: the first lesson with the course's is_buy 0 gets the prompt.
        ApiTestSupport.startApi();
        // A null network keeps Robolectric's default mobile connection; with the course unbought
        // and no classID, the first lesson is blocked by the purchase prompt.
        start(null, "course_id", "101", "type", "3");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("暂无播放权限|请先购买课程后再查看|取消|购买|", dialogText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playblackbg).getVisibility());
        prompt.findViewById(R.id.dialog_cancel).performClick();
        // Cancelling the prompt hides the black cover and starts nothing.
        assertEquals(View.GONE, a.findViewById(R.id.playblackbg).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Free: no network toasts; mobile asks first; wifi plays at once. Each play reports the lesson.
        network(-1, 0);
        // A free lesson (price 0.0) with no network only shows a toast and plays nothing.
        a.playVideo("vod-10111", 1, "10111", 0.0);
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        a.playVideo("vod-10111", 1, "10111", 0.0);
        assertEquals("你正在使用非WI-FI网络|观看视频会消耗流量,建议在WIFI环境下观看|取消|继续播放|", dialogText());
        // The mobile-data dialog is still open, so nothing has played and nothing has been
        // reported yet.
        assertEquals(0, clicks("10111"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        ApiTestSupport.settle();
        assertEquals(View.GONE, a.findViewById(R.id.playblackbg).getVisibility());
        // Confirming plays the lesson and reports it once.
        assertEquals(1, clicks("10111"));
        network(ConnectivityManager.TYPE_WIFI, 0);
        Dialog last = ShadowDialog.getLatestDialog();
        a.playVideo("vod-10111", 1, "10111", 0.0);
        ApiTestSupport.settle();
        // On wifi no new dialog opens, since the latest dialog is still the one taken before the
        // call, and the lesson is reported a second time.
        assertTrue(last == ShadowDialog.getLatestDialog());
        assertEquals(2, clicks("10111"));

        // Paid: a visitor gets the login dialog, an unbound phone the verify dialog, neither plays.
        host.visitor = true;
        // A paid lesson opened by a visitor shows the login dialog and plays nothing.
        a.playVideo("vod-10112", 1, "10112", 19.9);
        assertEquals("您还没登录，是否登录？|取消|确定|", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        ApiTestSupport.settle();
        host.visitor = false;
        host.boundPhone = false;
        // A logged-in user without a bound phone gets the verify dialog instead.
        a.playVideo("vod-10112", 1, "10112", 19.9);
        assertEquals("抱歉！您还没有认证个人信息！认证个人信息后才可参与讨论！|任性拒绝|去认证|", dialogText());
        host.boundPhone = true;
        // Confirming this dialog plays nothing: no report is counted, InfinityCourseActivity opens
        // with type 3, and the player finishes.
        a.playVideo("vod-10112", 0, "10112", 19.9);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        ApiTestSupport.settle();
        assertEquals(0, clicks("10112"));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(InfinityCourseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("3", buy.getStringExtra("type"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCourseWithoutPlannerInfoAndRepliesAfterLeaving() throws Exception {
        ApiTestSupport.startApi();
        // Removes 9002 from the API's private planners map, so the detail of course 102 comes back
        // without planner info and the name field stays empty.
        ReflectionHelpers.<Map<String, ?>>getField(ApiTestSupport.api, "planners").remove("9002");
        start(ConnectivityManager.TYPE_WIFI, "course_id", "102", "type", "3");
        assertEquals("新手入门免费课", text(R.id.indiction_title));
        assertEquals("", text(R.id.tv_name));
        assertEquals("股市新手", text(R.id.tv_user_apply));
        ((PlayerLayout) a.findViewById(R.id.playerlayout)).shareButton.performClick();
        // Sharing still works without a planner and uses the course title.
        assertEquals("新手入门免费课", shadowOf(a).getNextStartedActivity().getStringExtra("title"));

        // Left at once: the stand-in (which answers under its own lock) sends the detail and
        // catalog replies after.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerCourseActivity.class).putExtra("course_id", "101");
        // Holding the API's lock keeps its replies back until the activity has been created and
        // destroyed; settle then delivers them, and the test passes as long as nothing throws.
        synchronized (ApiTestSupport.api) {
            Robolectric.buildActivity(PlayerCourseActivity.class, intent).setup().pause().stop().destroy();
        }
        ApiTestSupport.settle();
    }
}
