/*
 * Drives the live-room screen under Robolectric: a helper builds the activity with the extras a
 * host would pass and a chosen network, and each test then clicks, drags and advances the main
 * looper to see which overlays show. The tests cover the wake lock held from start to destroy, the
 * play prompt against the mobile-data hint, the fullscreen toggle across a configuration change,
 * the controls hiding on their own, and mute plus swipe gestures for volume and brightness.
 * Changes the activity posts rather than makes inline appear only after the looper is idled, so
 * most assertions follow an idle or idleFor call.
 */
package sina.com.cn.courseplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrezo.framework.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.activity.LiveActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Plays the host: the network type (null keeps Robolectric's mobile network). The live room reads
     * nothing from the host service, so it is left unbound (a bound one would outlive this test).
     */
    private ActivityController<LiveActivity> start(Integer netType) {
        Application app = RuntimeEnvironment.getApplication();
        // With the action declared unbindable, the shadow makes bindService for it fail, so no
        // connection is opened.
        shadowOf(app).declareActionUnbindable("com.sina.licaishi.CommonService");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative netType clears the active network, which gives the no-network case; any other
        // value installs a connected network of that type, such as TYPE_WIFI.
        if (netType != null) {
            shadowOf(cm).setActiveNetworkInfo(netType < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, netType, 0, true, NetworkInfo.State.CONNECTED));
        }
        Intent intent = new Intent(app, LiveActivity.class).putExtra("circle_id", "c1")
                .putExtra("media_code", "room-7").putExtra("media_host", "live.example").putExtra("video_code", "pw");
        // setup() runs create, start, postCreate, resume and visible, so the layout is attached
        // before the looper is drained.
        ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // Runs whatever the activity posted during start-up, so the first assertions see the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns VISIBLE, INVISIBLE or GONE; an id not in the layout would make findViewById return
     * null and this throw.
     */
    private static int shown(LiveActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void onWifiThePromptJoinsAndShowsTheControls() {
        ActivityController<LiveActivity> c = start(ConnectivityManager.TYPE_WIFI);
        LiveActivity a = c.get();
        // The shadow keeps the most recently created wake lock; it must be held after setup and
        // released by destroy at the end.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(View.VISIBLE, shown(a, R.id.play_icon));
        assertEquals(View.GONE, shown(a, R.id.app_video_netTie));

        a.findViewById(R.id.play_icon).performClick();
        // The loading overlay is shown right after the click and hidden only once posted work
        // runs, so the next check needs the idle.
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_loading));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shown(a, R.id.app_video_loading));
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_audio));
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_fullscreen));

        ImageView full = a.findViewById(R.id.app_video_fullscreen);
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // setQualifiers alone does not reach the activity; configurationChange delivers the
        // landscape config so the fullscreen icon is chosen again.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(R.mipmap.course_fullscrence_icon_hen, shadowOf(full.getDrawable()).getCreatedFromResId());
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // After five idle seconds the audio and fullscreen controls are hidden without any input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, shown(a, R.id.app_video_audio));
        assertEquals(View.GONE, shown(a, R.id.app_video_fullscreen));
        c.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void mobileShowsTheNetTieAndNoNetworkToasts() {
        // Null keeps the default mobile network, so the net hint covers the play icon until its
        // icon is tapped.
        LiveActivity a = start(null).get();
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_netTie));
        assertEquals(View.GONE, shown(a, R.id.play_icon));
        a.findViewById(R.id.app_video_netTie_icon).performClick();
        assertEquals(View.GONE, shown(a, R.id.app_video_netTie));
        assertEquals(View.VISIBLE, shown(a, R.id.play_icon));

        // A second activity with no active network; only the latest toast text is checked.
        start(-1);
        assertEquals("无网络可用", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends DOWN, MOVE and UP 50 ms apart at one x; x picks the side of the video (right for
     * volume, left for brightness below) and the vertical distance sets the change.
     */
    private static void drag(View v, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void muteRestoresTheSavedVolumeAndDragsClamp() {
        LiveActivity a = start(ConnectivityManager.TYPE_WIFI).get();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero level before playing lets mute save and later restore it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        a.findViewById(R.id.play_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.app_video_audio).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The level from before muting is kept under the volumelive preference, which the second
        // click reads back to restore 7.
        assertEquals(7, SharedPreferencesUtils.get(a, "volumelive", 0));
        a.findViewById(R.id.app_video_audio).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View video = a.findViewById(R.id.surface_casting_cus);
        // Points at three quarters and one quarter of the width put each drag clearly on the right
        // or left half.
        float right = video.getWidth() * 0.75f, left = video.getWidth() * 0.25f, h = video.getHeight();
        TextView volume = a.findViewById(R.id.app_video_volume);
        drag(video, right, h * 0.6f, h * 0.5f);   // the first drag starts from the current level
        // A swipe up of one tenth of the height moves 7 to 8; with 15 as the top level reached
        // below, 8 of 15 is 53.3%, shown as 53%.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("53%", volume.getText().toString());
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_volume_box));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, shown(a, R.id.app_video_volume_box));
        // Drags of twice the height overshoot both ends: volume clamps at 15 (100%) going up and
        // at 0, shown as off, going down.
        drag(video, right, h, -h);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100%", volume.getText().toString());
        drag(video, right, 0, 2 * h);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("off", volume.getText().toString());

        TextView brightness = a.findViewById(R.id.app_video_brightness);
        drag(video, left, h, -h);
        // Brightness clamps at 1.0 going up but at 0.01 going down, never 0, so its lowest reading
        // is 1%.
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("100%", brightness.getText().toString());
        drag(video, left, 0, 2 * h);
        assertEquals(0.01f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("1%", brightness.getText().toString());
        assertEquals(View.VISIBLE, shown(a, R.id.app_video_brightness_box));
    }
}
