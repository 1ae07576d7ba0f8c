/*
 * Hosts a LiveFragment and keeps the screen bright for as long as the activity exists. A screen
 * wake lock is acquired in onCreate with no timeout and released in onDestroy. The fragment
 * receives the launching intent's extras as its arguments and is added to root_layout through the
 * platform FragmentManager rather than the support one.
 */
package sina.com.cn.courseplugin.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.baseCommon.BaseCourseActivity;
import sina.com.cn.courseplugin.ui.fragment.LiveFragment;

public class LiveActivity extends BaseCourseActivity {

    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // Acquired without a timeout, so it stays held until the release in onDestroy.
        wakeLock.acquire();

        setContentView(R.layout.activity_live);

        //向界面添加直播展示界面
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.root_layout, fragment, "直播展示互动");
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Checking isHeld first avoids the exception a reference-counted wake lock throws when
        // released while not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }


    @Override
    public void loadData() {

    }
}
