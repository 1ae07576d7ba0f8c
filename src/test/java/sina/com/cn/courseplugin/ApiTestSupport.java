/*
 * Provides shared test plumbing. startApi launches a fresh CourseApiServer and keeps it in api.
 * bindHost registers a CommonService binder with Robolectric, so a bind for the host action and
 * package connects to it. waitUntil and settle pump the main looper while network answers arrive
 * on other threads. startApi must run before settle, which reads api.served(). Answer records one
 * callback result and waits for it through waitUntil.
 */
package sina.com.cn.courseplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelrezo.framework.network.volley.ApiCallback;
import com.sina.licaishi.CommonService;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import api.example.CourseApiServer;

/**
 * The host's part for tests: a fresh course API stand-in behind the placeholder hosts, the host
 * service for RemoteServiceManager's bind, and waiting for Volley round trips on the main looper.
 */
public final class ApiTestSupport {
    /**
     * Replaced by every startApi call and read by settle; null until the first call.
     */
    public static CourseApiServer api;

    public static CourseApiServer startApi() throws Exception {
        return api = CourseApiServer.start();
    }

    public static CommonService bindHost() {
        CommonService host = new CommonService();
        Intent intent = new Intent("com.sina.licaishi.CommonService").setPackage("cn.com.galvevio.licaishi.client");
        // Any bindService with an intent equal to this one (same action and package) receives
        // host's binder under this component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(intent.getPackage(), CommonService.class.getName()), host.onBind(intent));
        return host;
    }

    /**
     * Idles the main looper until the condition holds; fails after about 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each pass, so one that already holds returns without
        // idling; 1000 passes with a 10 ms sleep give the 10 s limit.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Idles until the stand-in has answered nothing new for 0.5 s (10 s at most): a screen has loaded.
     */
    public static void settle() throws InterruptedException {
        // quiet counts consecutive polls with an unchanged served count, and last starts at -1 so
        // the first poll never counts as quiet. 50 quiet polls of 10 ms make the 0.5 s; after 1000
        // polls it returns without failing.
        for (int i = 0, quiet = 0, last = -1; i < 1000 && quiet < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            quiet = api.served() == last ? quiet + 1 : 0;
            last = api.served();
        }
        // Runs tasks posted by the last answer before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An ApiCallback that keeps what it got; await() waits for either answer.
     */
    public static class Answer<T> implements ApiCallback<T> {
        public T body;
        public Integer code;
        public String msg;
        private boolean done;

        @Override
        public void onSuccess(T body) {
            this.body = body;
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        public Answer<T> await() throws InterruptedException {
            waitUntil(() -> done);
            return this;
        }
    }
}
