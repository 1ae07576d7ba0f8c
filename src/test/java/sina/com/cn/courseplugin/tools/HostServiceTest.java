/*
 * Tests RemoteServiceManager and LoginChecker against the CommonService host object. Before each
 * test the API server restarts, the manager singleton and the login-dialog flag are cleared, and
 * bindService for the host action and package is answered with a HostBinder. The first test reads
 * values before and after the connection, then kills the binder to force a rebind and reload. The
 * second drives the visitor login dialog. The third checks that analytics calls land in the host
 * context's event list in call order.
 */
package sina.com.cn.courseplugin.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.CommonService;
import com.sina.licaishi.HostContext;
import com.sina.licaishi.util.UserUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Collections;

import sina.com.cn.courseplugin.ApiTestSupport;
import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.activity.MyCourseActivityNew;

@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {

    /** The host's binder as delivered to the plug-in, keeping the death recipient linked to it. */
    static class HostBinder extends Binder {
        final IBinder host;
        IBinder.DeathRecipient recipient;

        HostBinder(IBinder host) {
            this.host = host;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return host.queryLocalInterface(descriptor);
        }

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonService service = new CommonService();
    private HostBinder binder;

    @Before
    public void freshManagerAndHostService() throws Exception {
        ApiTestSupport.startApi();
        // Cleared by reflection so getInstance builds a new manager that binds again against this
        // test's binder.
        Field instance = RemoteServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A flag left true by an earlier test would stop checkLogin from showing its dialog.
        LoginChecker.isShowingLoginDialog = false;
        binder = new HostBinder(service.onBind(null));
        Intent intent = new Intent().setPackage("cn.com.galvevio.licaishi.client").setAction("com.sina.licaishi.CommonService");
        // Any bindService with an intent equal to this one is connected to binder under that
        // component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("cn.com.galvevio.licaishi.client", "com.sina.licaishi.CommonService"), binder);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MyCourseActivityNew, whose loadData builds a new list adapter and requests the packages. */
    private MyCourseActivityNew start() throws Exception {
        MyCourseActivityNew activity = Robolectric.buildActivity(MyCourseActivityNew.class).setup().get();
        ApiTestSupport.settle();
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. It returns null
     * when none matches, so click fails with a NullPointerException on a missing button.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        // Runs tasks the click posted before the test checks their effects.
        idle();
    }

    @Test
    public void bindsHostServiceLoadsOnConnectAnswersAndRebindsAfterDeath() throws Exception {
        RemoteServiceManager manager = RemoteServiceManager.getInstance();
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("deviceid", "local-7").commit();
        // No looper pass has run since getInstance, so the connection is not yet delivered. The
        // device id comes from the "share" preferences, the other values are defaults, and logout
        // does not reach the service.
        assertEquals("local-7", manager.getDeviceId());
        assertFalse(manager.isVisitor());
        assertFalse(manager.isBoundPhone());
        assertEquals("", manager.getPhone());
        assertNull(manager.getCommonParams());
        manager.logout();
        assertFalse(service.loggedOut);

        // Set before the activity starts, so the connection made during start reports these
        // values.
        service.deviceId = "dev-1";
        service.phone = "13800000000";
        service.boundPhone = true;
        service.commonParams.put("token", "t1");
        // One purchased course, so the loaded list holds one row.
        ApiTestSupport.api.buy("9001");
        MyCourseActivityNew activity = start();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        RecyclerView.Adapter<?> loaded = list.getAdapter();
        assertEquals(1, loaded.getItemCount());
        assertEquals("dev-1", manager.getDeviceId());
        assertEquals("13800000000", manager.getPhone());
        assertTrue(manager.isBoundPhone());
        assertEquals(Collections.singletonMap("token", "t1"), manager.getCommonParams());
        UserUtil.uid = "u-9";
        assertEquals("u-9", manager.getUId());
        // Reset so later tests see no user id.
        UserUtil.uid = "";

        // Count of answers so far, to prove the manager requests again after the host dies.
        int served = ApiTestSupport.api.served();
        // Fires the recipient recorded by HostBinder. The manager rebinds and the activity's
        // loadData runs again, building a new adapter with the same single row.
        binder.recipient.binderDied();
        ApiTestSupport.settle();
        assertTrue(ApiTestSupport.api.served() > served);
        assertNotSame(loaded, list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void visitorGetsOneLoginDialogConfirmLogsOutAndOpensLogin() throws Exception {
        MyCourseActivityNew activity = start();
        // Dialogs from earlier work count as the baseline.
        int shown = ShadowDialog.getShownDialogs().size();
        // A logged-in user passes: checkLogin returns false and shows nothing.
        assertFalse(LoginChecker.checkLogin(activity));
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        service.visitor = true;
        assertFalse(LoginChecker.isLoginError(500));
        // For a visitor checkLogin returns true each time, but the second call while the first
        // dialog is up adds no dialog.
        assertTrue(LoginChecker.checkLogin(activity));
        assertTrue(LoginChecker.checkLogin(activity));
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(find(first.getWindow().getDecorView(), "您还没登录，是否登录？"));
        // Cancelling closes the dialog without logging out or starting anything.
        click("取消");
        assertFalse(first.isShowing());
        assertFalse(service.loggedOut);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a cancel the next check shows a dialog again. Confirming it logs out through the
        // service and starts the host's LoginActivity with NEW_TASK and CLEAR_TOP.
        LoginChecker.checkLogin(activity);
        idle();
        click("确定");
        assertTrue(service.loggedOut);
        ComponentName login = new ComponentName(app.getPackageName(), "com.sina.licaishi.ui.activity.LoginActivity");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(login, sent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, sent.getFlags());

        // The activity's own dialog starts the same login screen for a result with request code
        // 1001.
        activity.showLoginDialog();
        idle();
        click("确定");
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, forResult.requestCode);
        assertEquals(login, forResult.intent.getComponent());
    }

    @Test
    public void eventsReachHostAnalyticsObject() {
        SensorStatisticsHelper.reportEvent("open");
        SensorStatisticsHelper.reportEvent("view", Collections.<String, Object>singletonMap("id", "7"));
        StatisticsHelper.onEvent(app, "tab", "股票");
        RemoteServiceManager manager = RemoteServiceManager.getInstance();
        manager.clickRecommendCourse("3", "tag", "l1", "c1");
        manager.clickTab("tag");
        manager.clickAnalyzePriceOfScreening("k", "1");
        manager.clickAnalyzeItemOfScreening("ing", "free");
        manager.clickAnalyzeCourse("sel", "9.9", "2h", "end", "c2");
        manager.clickCourseLearn("tag", "sel", "a1", "c3", 30);
        manager.clickShareLearn("c4");
        manager.clickCourseLearnTime("tag", "sel");
        manager.clickAudition("subj", "sel", "a2", "c5");
        assertEquals("[[action, open], [action, view, {id=7}], [action, tab, {label=股票}], "
                        + "[click_recommend_course, 3, tag, l1, c1], [click_tab, tag], "
                        + "[click_analyze_price_of_screening, k, 1], [click_analyze_item_of_screening, ing, free], "
                        + "[click_analyze_course, sel, 9.9, 2h, end, c2], [click_course_learn, tag, sel, a1, c3, 30], "
                        + "[click_share_learn, c4], [click_course_learn_time, tag, sel], [click_audition, subj, sel, a2, c5]]",
                ((HostContext) RePlugin.getHostContext()).sensorStatisticEvent.events.toString());
    }
}
