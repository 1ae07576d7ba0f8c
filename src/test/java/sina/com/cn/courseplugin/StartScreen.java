/*
 * Opens one activity the way the host would and records what it shows. The API server and host
 * service are started, and the activity is created and resumed, then left until network answers
 * stop. Its window is then laid out at 1080×1920 px, its visible text is printed depth-first, and
 * a PNG is written under target. main runs the test through JUnitCore and exits with 0 on success
 * and 1 otherwise.
 */
package sina.com.cn.courseplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): opens the activity named by -Dactivity (default
 * CourseMainActivityCourse) with the string extras of -Dextras=key=value,... as the host would,
 * prints the text shown and writes target/&lt;activity&gt;.png. Not picked up by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreen {

    public static void main(String[] args) {
        // Set only when absent, so a value given on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Volley's and the stand-in's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "CourseMainActivityCourse");
        ApiTestSupport.startApi();
        ApiTestSupport.bindHost();
        Intent intent = new Intent();
        // Extras are comma-separated key=value pairs split at the first '=', so a value may hold
        // '=' but not ','. A pair with no key or no '=' is skipped: "course_id=102,=x,type" yields
        // only course_id.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // A name with a dot is a full class name; otherwise the class is taken from the
        // ui.activity package.
        Class<? extends Activity> type = Class.forName(name.contains(".") ? name
                : "sina.com.cn.courseplugin.ui.activity." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ApiTestSupport.settle();

        View decor = activity.getWindow().getDecorView();
        // 1080×1920 px is the configured 360×640 dp at xxhdpi, which is three pixels per dp.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        printText(decor);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // FileOutputStream fails if the target directory does not exist.
        File file = new File("target", type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * A TextView is printed only when shown, partly inside the visible area and non-empty;
     * children follow in order.
     */
    private static void printText(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
