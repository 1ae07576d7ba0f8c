/*
 * One lazily created instance connects to a remote AIDL service, forwards account queries to it,
 * and sends statistics events by reflection to an object inside the host context. bindService must
 * run before any account getter returns real data. Until onServiceConnected stores aidlService,
 * each getter falls back to a default, and a RemoteException also yields that default. The
 * connection registers a death recipient that rebinds with the context stored at bind time, and a
 * RemoteLoadListener set beforehand is told each time a connection arrives. The statistics field
 * is looked up once in the constructor and read on every click call.
 */
package sina.com.cn.courseplugin.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.galvevio.licaishi.client.IMyAidlInterface;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Single shared instance wrapping the bound AIDL service and reflective statistics calls on
 * RePlugin.getHostContext()'s result. Getters return a default until the service connects.
 */
public class RemoteServiceManager {
    private static RemoteServiceManager instance;
    /**
     * Set true as soon as bindService asks to bind, whether or not the bind succeeds;
     * unbindService unbinds only when it is true.
     */
    private boolean bound = false;
    /**
     * Null until the first onServiceConnected; every getter checks it and returns its default
     * while it is null.
     */
    private IMyAidlInterface aidlService;
    private RemoteLoadListener remoteLoadListener;
    /**
     * Kept from bindService so binderDied can rebind with the same context.
     */
    private Context context;

    private RemoteServiceManager() {
        // 宿主中的统计对象，通过反射获取
        Class clazz = RePlugin.getHostContext().getClass();
        try {
            sensorStatisticEventField = clazz.getDeclaredField("sensorStatisticEvent");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call takes the class lock, so concurrent first calls create only one instance.
     */
    public static RemoteServiceManager getInstance() {
        synchronized (RemoteServiceManager.class) {
            if (instance == null) {
                instance = new RemoteServiceManager();
            }
        }
        return instance;
    }


    /**
     * Returns null both before the service connects and when the remote call fails, so callers
     * must handle null.
     */
    public Map<String, String> getCommonParams() {
        try {
            if (aidlService != null) {
                return aidlService.getCommonParams();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Returns false both before connection and on failure, so checks built on it, such as
     * LoginChecker, show no login prompt until the service is connected.
     */
    public boolean isVisitor() {
        try {
            if (aidlService != null) {
                return aidlService.isVisitor();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false before connection or on failure, the same result as a phone that is not bound.
     */
    public boolean isBoundPhone() {
        try {
            if (aidlService != null) {
                return aidlService.isBoundPhone();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Before the service connects, this reads the device id cached in the host's preferences,
     * which is "" when none is stored; a failed remote call also returns "".
     */
    public String getDeviceId() {
        try {
            if (aidlService != null) {
                return aidlService.getDeviceId();
            } else {
                return SharedPrefsHelper.getDeviceId(RePlugin.getHostContext());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Each click method looks up the named method by its exact parameter list and passes RePlugin.getHostContext()'s
     * result as the Context. A mismatched name or signature is only printed, and the event is
     * lost.
     */
    public void clickRecommendCourse(String type, String tag, String leader_id, String course_id) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_recommend_course",
                    Context.class, String.class, String.class, String.class, String.class);
            // The field is read twice, once to find the method's class and once as the call
            // target. Both reads use RePlugin.getHostContext(), and the host context is passed
            // again as the first argument.
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), type, tag, leader_id, course_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickTab(String tag) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_tab",
                    Context.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), tag);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickAnalyzePriceOfScreening(String keyword, String rank) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_analyze_price_of_screening",
                    Context.class, String.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), keyword, rank);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickAnalyzeItemOfScreening(String course_status, String fee_type) {
        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_analyze_item_of_screening",
                    Context.class, String.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), course_status, fee_type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickAnalyzeCourse(String select_classification, String price, String use_time, String course_status, String course_id) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_analyze_course",
                    Context.class, String.class, String.class, String.class, String.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), select_classification, price, use_time, course_status, course_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickCourseLearn(String tag, String select_classification, String adviser_id, String course_id, int duration) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            // int.class matches only a host method whose last parameter is a primitive int; a
            // method declared with Integer there would not be found. invoke boxes duration and
            // reflection unboxes it.
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_course_learn",
                    Context.class, String.class, String.class, String.class, String.class, int.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), tag, select_classification, adviser_id, course_id, duration);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickShareLearn(String course_id) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_share_learn",
                    Context.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), course_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickCourseLearnTime(String tag, String select_classification) {
        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_course_learn_time",
                    Context.class, String.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), tag, select_classification);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void clickAudition(String subject, String select_classification, String adviser_id, String course_id) {

        try {
            Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
            Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("click_audition",
                    Context.class, String.class, String.class, String.class, String.class);
            sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()), RePlugin.getHostContext(), subject, select_classification, adviser_id, course_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls static getUId(Context) on a class loaded through RePlugin.getHostClassLoader(). invoke ignores its first
     * argument for a static method. On any failure it returns a fixed placeholder text, never null
     * or "".
     */
    public String getUId() {
        try {
            // The class is loaded through the host's class loader, and the method is looked up
            // again on every call; nothing is cached.
            Class clazz = RePlugin.getHostClassLoader().loadClass("com.sina.licaishi.util.UserUtil");
            Method method = clazz.getDeclaredMethod("getUId", Context.class);
            return (String) method.invoke(clazz, RePlugin.getHostContext());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return "对象为空";
    }


    /**
     * Does nothing before the service connects; a failed remote call is only printed.
     */
    public void logout() {
        try {
            if (aidlService != null) {
                aidlService.logout();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when the service is not connected or the call fails, never null on those paths.
     */
    public String getPhone() {
        try {
            if (aidlService != null) {
                return aidlService.getPhone();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Setting the package makes the intent explicit, which Android requires for bindService on
     * current releases; BIND_AUTO_CREATE starts the service if it is not running. The return value
     * of bindService is ignored, so bound becomes true even when nothing binds.
     */
    public void bindService(Context context) {
        bound = true;
        this.context = context;
        Intent intent = new Intent();
        intent.setPackage("cn.com.galvevio.licaishi.client");
        intent.setAction("com.sina.licaishi.CommonService");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only after bindService has run; the context passed here must be the one used to
     * bind.
     */
    public void unbindService(Context context) {
        if (serviceConnection != null && bound) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Created as a field initializer, so it exists before the constructor body runs and is the
     * same object for binding and unbinding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs. aidlService keeps the old proxy, so calls made before a reconnection
            // raise RemoteException and the getters fall back to their defaults.
            Log.e("123", "onServiceDisconnected:" + name.getPackageName());
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.e("123", "onServiceConnected:" + name.getPackageName());
            // asInterface returns the local object when the service runs in this process and a
            // proxy otherwise.
            aidlService = IMyAidlInterface.Stub.asInterface(iBinder);
            Log.d("aidl", "aidlService--------------onServiceConnected=" + aidlService);
            try {
                // linkToDeath throws RemoteException if the binder has already died; that is only
                // printed, and in that case no rebind is scheduled.
                iBinder.linkToDeath(new IBinder.DeathRecipient() {

                    @Override
                    public void binderDied() {
                        // 远程服务断开后重新绑定
                        aidlService.asBinder().unlinkToDeath(this, 0);
                        // bindService stores the same context again and sets bound, and the new
                        // connection repeats this registration.
                        bindService(context);
                    }
                }, 0);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            // The listener is called on every connection, including reconnections after a rebind,
            // so it must tolerate repeated calls; a listener set after a connection is not called
            // for that connection.
            if (aidlService != null && remoteLoadListener != null) {
                remoteLoadListener.remoteload();
            }

        }
    };

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setRemoteLoadListener(RemoteLoadListener remoteLoadListener) {
        this.remoteLoadListener = remoteLoadListener;
    }

    /**
     * Found once in the constructor and reused by every click method to fetch the current
     * statistics object from the host context.
     */
    private Field sensorStatisticEventField;

    public interface RemoteLoadListener {
        void remoteload();
    }
}
