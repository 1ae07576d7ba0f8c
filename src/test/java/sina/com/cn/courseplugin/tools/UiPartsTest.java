/*
 * Exercises the plug-in's UI pieces on a bare Activity. It covers the CommonPopWindow picker,
 * DialogHelper's dialog and toast, DiscountDialog, CenterTextView redrawing, and CustomLayout
 * placing a tag after a title's last line. It also covers NestedExpandaleListView inside a scroll
 * view and SharedPrefsHelper's string lists. Listener calls are appended to calls, which starts
 * empty for each test because JUnit makes a new instance per test method. The drawing tests use
 * native graphics so pixels can be compared.
 */
package sina.com.cn.courseplugin.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.sina.licaishi.commonuilib.dialog.CommonPopWindow;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.ui.view.*;

@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void popListHighlightsSelectionAndPickReachesListener() {
        // Index 1 is the selection, so "收费" is drawn red and the other rows gray.
        CommonPopWindow pop = new CommonPopWindow(activity, Arrays.asList(new CommonPopWindow.CommonPopItem(0, "全部"),
                new CommonPopWindow.CommonPopItem(1, "收费"), new CommonPopWindow.CommonPopItem(2, "免费")), 1,
                item -> calls.add(item.title));
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle();
        ListView list = pop.getContentView().findViewById(com.sina.licaishi.commonuilib.R.id.listview);
        assertEquals(3, list.getChildCount());
        assertEquals("收费", text(list.getChildAt(1)));
        assertEquals(Color.parseColor("#ff484a"), ((TextView) list.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#808080"), ((TextView) list.getChildAt(2)).getCurrentTextColor());
        assertEquals(com.sina.licaishi.commonuilib.R.style.Common_AnimBottom, pop.getAnimationStyle());
        // Picking a row dismisses the window and hands that row's item to the listener.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(pop.isShowing());
        assertEquals(Collections.singletonList("免费"), calls);
    }

    @Test
    public void popListReportsOnlyPicksOfRealItems() {
        // Row 1 holds a null item; picking it must dismiss the window without reaching the
        // listener.
        CommonPopWindow pop = new CommonPopWindow(activity, Arrays.asList(new CommonPopWindow.CommonPopItem(0, "全部"),
                null, new CommonPopWindow.CommonPopItem(2, "免费")), 0, item -> calls.add(item.title));
        View anchor = activity.getWindow().getDecorView();
        ListView list = pop.getContentView().findViewById(com.sina.licaishi.commonuilib.R.id.listview);
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        idle();
        // A touch outside closes the window without a pick.
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(pop.isShowing());
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        idle();
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        assertFalse(pop.isShowing());
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        idle();
        // The highlight is still on row 0, so the null pick changed nothing.
        assertEquals(Color.parseColor("#ff484a"), ((TextView) list.getChildAt(0)).getCurrentTextColor());
        list.performItemClick(list.getChildAt(2), 2, 2);
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        idle();
        pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(pop.isShowing());
        // Only the real item picked at row 2 was reported; the null row and the outside touches
        // added nothing.
        assertEquals(Collections.singletonList("免费"), calls);
    }

    @Test
    public void dialogsShowTextsAndReportButtonsAndToastShowsImage() {
        DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
            public void sure(CenterTitleDialog dialog, View v) {
                calls.add("sure " + dialog.isShowing());
            }

            public void cancel(CenterTitleDialog dialog, View v) {
                calls.add("cancel " + dialog.isShowing());
            }
        };
        // Arguments run: cancel text and color, sure text and color, title, subtitle, then the
        // callback.
        CenterTitleDialog dialog = DialogHelper.showDialog(activity, "取消", R.color.B2B2B2, "购买", R.color.bule,
                "暂无播放权限", "请先购买课程后再查看", callback);
        idle();
        assertEquals("暂无播放权限", text(dialog.findViewById(R.id.dialog_text)));
        TextView sure = dialog.findViewById(R.id.dialog_sure);
        assertEquals("购买", text(sure));
        assertEquals(activity.getResources().getColor(R.color.bule), sure.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.B2B2B2), ((TextView) dialog.findViewById(R.id.dialog_cancel)).getCurrentTextColor());
        assertEquals("请先购买课程后再查看", text(dialog.findViewById(R.id.dialog_submittxt)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_submittxt).getVisibility());
        // The callback sees the dialog already dismissed, recording "sure false".
        sure.performClick();

        // An empty sure text falls back to "确定", and a null subtitle sets its line to GONE.
        CenterTitleDialog plain = DialogHelper.showDialog(activity, null, 0, "", 0, "继续?", null, callback);
        idle();
        assertEquals("确定", text(plain.findViewById(R.id.dialog_sure)));
        assertEquals(View.GONE, plain.findViewById(R.id.dialog_submittxt).getVisibility());
        plain.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(Arrays.asList("sure false", "cancel false"), calls);

        // The toast uses a custom view carrying the text and the given drawable, centred on
        // screen.
        DialogHelper.showToast(activity, "学习后才能观看", R.drawable.box_icon_error);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("学习后才能观看", text(toast.getView().findViewById(R.id.dialog_text)));
        ImageView image = toast.getView().findViewById(R.id.dialog_image);
        assertEquals(R.drawable.box_icon_error, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void discountDialogOpensLoadingAndReportsPicks() {
        DiscountDialog dialog = new DiscountDialog(activity);
        dialog.setDiscountListener(new DiscountDialog.DiscountListener() {
            public void Commit(DiscountDialog d) {
                calls.add("commit");
            }

            public void NoUse(DiscountDialog d) {
                calls.add("no use");
            }
        });
        // A freshly shown dialog has its loading bar visible and its content invisible.
        dialog.show();
        assertEquals(View.VISIBLE, dialog.loadingBar.getVisibility());
        assertEquals(View.INVISIBLE, dialog.commLayout.getVisibility());
        // Buy reports Commit and dismisses; no-use reports NoUse; the close button dismisses
        // without a callback, so only two calls are recorded.
        dialog.buyView.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.noUseView.performClick();
        dialog.show();
        dialog.findViewById(R.id.close_commend).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("commit", "no use"), calls);
    }

    /**
     * The view must already be laid out: a zero width or height makes createBitmap throw.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centerTextViewDrawsTextAndColorSetAfterLayout() {
        // Both views fill the same width, so with equal text they should draw the same pixels.
        CenterTextView title = new CenterTextView(activity, null);
        CenterTextView expected = new CenterTextView(activity, null);
        title.setText("Title");
        expected.setText("Other");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(expected, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.setContentView(root);
        idle();
        Bitmap before = drawn(title);
        title.setText("Other");
        idle();
        // New text set after layout is redrawn: the pixels change and match a view that had that
        // text from the start.
        assertFalse(drawn(title).sameAs(before));
        assertTrue(drawn(title).sameAs(drawn(expected)));
        // A color set after layout also reaches the drawing, breaking the match.
        title.setTextColor(Color.RED);
        idle();
        assertFalse(drawn(title).sameAs(drawn(expected)));
    }

    /**
     * Lays out a CustomLayout 300 px wide holding a wrap-content title and an 80×20 px tag. It
     * returns layout, title and tag in that order.
     */
    private View[] place(String text) {
        CustomLayout layout = new CustomLayout(activity);
        TextView title = new TextView(activity);
        title.setText(text);
        View tag = new View(activity);
        layout.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(tag, new ViewGroup.LayoutParams(80, 20));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(layout, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        idle();
        return new View[]{layout, title, tag};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customLayoutPutsTagBesideAfterLastLineOrBelow() {
        // Repeated to fill lines of the 300 px width.
        String line = "abcdefghij abcdefghij abcdefghij abcdefghij ";
        View[] beside = place("ab");
        // A short title leaves room, so the tag sits right after it and the layout is the title's
        // width plus 80.
        assertEquals(beside[1].getRight(), beside[2].getLeft());
        assertEquals(beside[1].getWidth() + 80, beside[0].getWidth());

        View[] below = place(line + "ab");
        // Here the tag does not fit beside the last line, so it starts a row at the left under the
        // title, adding its 20 px height.
        assertEquals(0, below[2].getLeft());
        assertEquals(below[1].getHeight(), below[2].getTop());
        assertEquals(below[1].getHeight() + 20, below[0].getHeight());

        View[] after = place(line + "abcdefghijklmnop");
        // With a shorter last line the tag fits after it. It stays inside the 300 px width, and
        // its top falls within the title's height rather than below it.
        assertEquals(2, ((TextView) after[1]).getLineCount());
        assertTrue(after[2].getLeft() > 0 && after[2].getRight() <= 300);
        assertTrue(after[2].getTop() > 0 && after[2].getTop() < after[1].getHeight());

        // The same text set after a short one was laid out: the tag goes where it did above.
        View[] grown = place("ab");
        ((TextView) grown[1]).setText(line + "abcdefghijklmnop");
        idle();
        // Matching positions show the tag placement is recomputed when the title text changes
        // after layout.
        assertEquals(after[2].getLeft(), grown[2].getLeft());
        assertEquals(after[2].getTop(), grown[2].getTop());
    }

    @Test
    public void nestedListShowsEveryRowInsideScrollView() {
        // This layout holds expand_list inside nestedScrollView.
        activity.setContentView(R.layout.fragment_catalog_course);
        NestedExpandaleListView list = activity.findViewById(R.id.expand_list);
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            groups.add(Collections.singletonMap("t", "第" + i + "章"));
            children.add(new ArrayList<Map<String, String>>());
        }
        list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_expandable_list_item_1,
                new String[]{"t"}, new int[]{android.R.id.text1}, children, android.R.layout.simple_list_item_1,
                new String[]{"t"}, new int[]{android.R.id.text1}));
        idle();
        // All twelve rows are laid out and the list is taller than its scroll view, so the list
        // takes its full content height instead of scrolling itself.
        assertEquals(12, list.getChildCount());
        assertTrue(list.getHeight() > activity.findViewById(R.id.nestedScrollView).getHeight());
    }

    @Test
    public void stringListsReplaceKeepAndReadBack() {
        // A new list replaces the stored one, and null leaves the stored list as it was.
        SharedPrefsHelper.putStringList(activity, "id", Arrays.asList("1", "2", "3"));
        SharedPrefsHelper.putStringList(activity, "id", Collections.singletonList("9"));
        SharedPrefsHelper.putStringList(activity, "id", null);
        assertEquals(Collections.singletonList("9"), SharedPrefsHelper.getStringList(activity, "id"));
        // After the three items became one, nothing remains under "id1".
        assertNull(SharedPrefsHelper.getString(activity, "id1", null));
        // An unknown key reads as an empty list, not null.
        assertTrue(SharedPrefsHelper.getStringList(activity, "name").isEmpty());
    }
}
