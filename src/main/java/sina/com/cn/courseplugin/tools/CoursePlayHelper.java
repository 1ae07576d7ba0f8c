/*
 * Keeps one shared instance that follows the device angle and, when allowed, asks the registered
 * activity to change orientation. Three pieces of state span calls: the enabled flag set by the
 * caller, autoRotate refreshed from system settings, and the last requested orientation used to
 * skip repeats. Only events that arrive between register and unregister can turn a screen, and
 * unregister drops the activity reference so a paused activity is never turned.
 */
package sina.com.cn.courseplugin.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Turns the player screen with the device while the system auto-rotate setting is on. register
 * (onResume) starts watching the setting and the orientation sensor for one activity, unregister
 * (onPause) stops both. Nothing turns until setEnabled(true), which the live fragment calls once
 * playback can start.
 */
public class CoursePlayHelper {

    /**
     * Created on the first getInstance call and kept afterwards; getInstance does no locking.
     */
    private static CoursePlayHelper instance;

    /**
     * The application context, so the shared instance holds no activity once unregister has run.
     */
    private Context appContext;
    private Activity activity;
    /**
     * Survives unregister and register, so a caller that has turned rotation on must pass false
     * itself to stop it.
     */
    private boolean enabled = false;
    private boolean autoRotate = false;
    /**
     * Starts as portrait, so a first portrait reading requests nothing.
     */
    private int requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private OrientationEventListener orientationListener;
    private ContentObserver rotationObserver;

    private CoursePlayHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CoursePlayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CoursePlayHelper(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void register(Activity activity) {
        // Drops any earlier observer and listener first, so calling register twice never leaves
        // two sensors feeding one helper.
        unregister();
        this.activity = activity;
        // Read once now, because the observer reports only later changes.
        readAutoRotate();
        // A Handler built with no arguments uses the calling thread's looper, so setting changes
        // are handled on the thread that called register.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                readAutoRotate();
            }
        };
        appContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        orientationListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDeviceTurned(degrees);
            }
        };
        orientationListener.enable();
    }

    /**
     * Safe to call more than once; LiveFragment calls it from both onPause and onDestroy.
     */
    public void unregister() {
        if (rotationObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        activity = null;
    }

    private void readAutoRotate() {
        // A missing setting reads as 0 and counts as off.
        autoRotate = Settings.System.getInt(appContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Near 90 or 270 degrees counts as landscape, near 0 as portrait; angles in between and
     * repeats of the current orientation change nothing.
     */
    private void onDeviceTurned(int degrees) {
        if (!enabled || !autoRotate || activity == null || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        int target;
        // Example: 90 degrees lands here as reverse landscape and 270 lands on landscape. A
        // reading of 45 or 200 falls through to the return below and keeps the current
        // orientation.
        if (degrees > 60 && degrees < 120) {
            target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees > 240 && degrees < 300) {
            target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (degrees < 30 || degrees > 330) {
            target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return;
        }
        // Skips the call to setRequestedOrientation when the target matches the last request.
        if (target != requested) {
            requested = target;
            activity.setRequestedOrientation(target);
        }
    }
}
