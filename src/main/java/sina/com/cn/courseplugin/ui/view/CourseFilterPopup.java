/*
 * Builds a full-width dropdown from a layout and wires its three price options to one shared click
 * listener. The popup keeps no selection of its own. The caller decides which option is
 * highlighted and when the popup shows or closes.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import sina.com.cn.courseplugin.R;

/**
 * Price filter dropdown: all (R.id.pop_all), paid (R.id.pop_pay) and free (R.id.pop_free). A tap
 * goes to the caller's listener, which tells the options apart by view id and recolours them
 * through the public fields.
 */
public class CourseFilterPopup extends PopupWindow {

    public TextView allText;
    public TextView payText;
    public TextView freeText;

    public CourseFilterPopup(Context context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_course_filter, null);
        allText = (TextView) view.findViewById(R.id.pop_all);
        payText = (TextView) view.findViewById(R.id.pop_pay);
        freeText = (TextView) view.findViewById(R.id.pop_free);
        // One listener serves all three options, so it must tell them apart by the clicked view's
        // id.
        allText.setOnClickListener(listener);
        payText.setOnClickListener(listener);
        freeText.setOnClickListener(listener);
        setContentView(view);
        // Full screen width; the height follows the layout's content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes input focus, so the back key closes it as well.
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
