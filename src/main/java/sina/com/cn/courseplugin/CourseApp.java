/*
 * Sets up the process-wide services this plugin needs when the application starts, and tears down
 * the video-on-demand SDK when it ends. onCreate first initializes the VOD and live-room SDKs and
 * publishes the application context. It then builds the shared request headers and configures
 * networking, the LCS image loader defaults, the default pull-to-refresh header and footer, and
 * the Universal Image Loader. The context and headers live in public static fields, so any class
 * can read them, but they stay null until onCreate has run.
 */
package sina.com.cn.courseplugin;

import android.app.Application;
import android.content.Context;

import com.gensee.room.RtSdk;
import com.gensee.vod.VodSite;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.sina.licaishi.commonuilib.view.LcsClassicHeader;
import com.pelrezo.framework.network.volley.NetworkConfig;
import com.pelrezo.framework.network.volley.NetworkFacade;
import com.pelrezo.framework.network.volley.RequestHeaders;

import sina.com.cn.courseplugin.tools.RemoteServiceManager;

public class CourseApp extends Application {

    /**
     * Set in onCreate, so it is null before the Application has been created.
     */
    public static Context appContext;
    /**
     * Built once in onCreate, so the deviceId it carries is the value RemoteServiceManager
     * returned at that moment; later changes to the id are not reflected here.
     */
    public static RequestHeaders requestHeaders;
    /**
     * Final and fixed at DEBUG_OFF, so it cannot be switched at runtime.
     */
    public static final SensorsDataAPI.DebugMode debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;

    @Override
    public void onCreate() {
        // The framework requires super.onCreate to run before the rest of the setup.
        super.onCreate();
        //Vod初始化
        VodSite.init(this,null);
        appContext = this;
        RtSdk.loadLibrarys();

        // The deviceId header is read from RemoteServiceManager at this point, so that manager
        // must already be able to answer when the application is created.
        requestHeaders = new RequestHeaders.RequestHeadersBuilder()
                .add("Referer", "http://portal" +
                        ".example/admin/iframe/tree.IO.CDproxy.html?proxy_http://portal" +
                        ".example/admin/iframe/tree.IO.CDproxy.html")
                .add("deviceId", RemoteServiceManager.getInstance().getDeviceId())
                .build();
        // Each init call configures a separate library, so their relative order here carries no
        // data between them.
        initVolley();
        initLcsImageLoader();
        initSmartRefresh();
        initImageLoader(getApplicationContext());
    }

    private void initLcsImageLoader() {
        LcsImageLoader.setBaseUrl("http://img.portal.example/");
        // Each default image type gets the same drawable in both of its slots.
        LcsImageLoader.addDefaultImage(LcsImageLoader.DefaultImageType.DEFAULT_USER_TYPE,
                R.drawable.lcs_user_deauft, R.drawable.lcs_user_deauft);
        LcsImageLoader.addDefaultImage(LcsImageLoader.DefaultImageType.LCS_DEFAULT_CIRCLE_IMAGE_TYPE,
                R.drawable.pic_loading_radiu90, R.drawable.pic_loading_radiu90);
        LcsImageLoader.addDefaultImage(LcsImageLoader.DefaultImageType.LCS_DEFAULT_IMAGE_TYPE,
                R.drawable.pic_loading_icon, R.drawable.pic_loading_icon);
    }

    private void initVolley() {
        NetworkFacade.init(new NetworkConfig.NetworkConfigBuilder().setContext(getApplicationContext()).build());

    }

    /**
     * Static, so callers outside this class can run it with any Context. Images queue LIFO so the
     * newest request loads first, threads run at priority 3, memory keeps one size per image, and
     * disk cache files are named by MD5.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .writeDebugLogs()
            .build();
        ImageLoader.getInstance().init(config);
    }

    private void initSmartRefresh(){
        // Registers factories on SmartRefreshLayout itself, so they apply to every refresh layout
        // created afterwards, not to one instance.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The header is built from the application context and ignores the context passed
                // in, while the footer below uses the passed context.
                LcsClassicHeader header = new LcsClassicHeader(getApplicationContext());
                header.setArrowResource(R.drawable.lcs_classic_header_arrow);
                return header;
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // VodSite is released after the superclass call, mirroring its init at the start of
        // onCreate.
        VodSite.release();
    }
}
