/*
 * Runs CourseApp.onCreate with no host service bound and checks its setup. The deviceId request
 * header is taken from the "share" preferences, a placeholder image is registered with
 * LcsImageLoader, and LcsClassicHeader becomes the first child of any new SmartRefreshLayout.
 */
package sina.com.cn.courseplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.sina.licaishi.commonuilib.view.LcsClassicHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sina.com.cn.courseplugin.tools.RemoteServiceManager;

@RunWith(RobolectricTestRunner.class)
public class CourseAppTest {

    @Test
    public void startSetsUpNetworkImagesRefreshAndHeaders() {
        // Not yet bound to the host service: the device id comes from the "share" preferences.
        ReflectionHelpers.setStaticField(RemoteServiceManager.class, "instance", null);
        CourseApp app = (CourseApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so onCreate below sees the value.
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("deviceid", "dev-42").commit();
        app.onCreate();

        assertEquals("dev-42", CourseApp.requestHeaders.getHeaders().get("deviceId"));
        assertEquals(R.drawable.lcs_user_deauft, LcsImageLoader.getPlaceholderImage(1));
        // Built after onCreate, so it picks up the header registered there.
        SmartRefreshLayout refresh = new SmartRefreshLayout(app, null);
        assertTrue(refresh.getChildAt(0) instanceof LcsClassicHeader);
    }
}
