/*
 * Builds a full-width dropdown from a layout and wires its four option texts to one shared click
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
 * Status filter dropdown: all, presale, in progress and finished (R.id.classtype_all, _sell, _open,
 * _over). A tap goes to the caller's listener, which tells the options apart by view id and
 * recolours them through the public fields.
 */
public class ClassTypePopup extends PopupWindow {

    public TextView allText;
    public TextView sellText;
    public TextView openText;
    public TextView overText;

    public ClassTypePopup(Context context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_class_type, null);
        allText = (TextView) view.findViewById(R.id.classtype_all);
        sellText = (TextView) view.findViewById(R.id.classtype_sell);
        openText = (TextView) view.findViewById(R.id.classtype_open);
        overText = (TextView) view.findViewById(R.id.classtype_over);
        // One listener serves all four options, so it must tell them apart by the clicked view's
        // id.
        allText.setOnClickListener(listener);
        sellText.setOnClickListener(listener);
        openText.setOnClickListener(listener);
        overText.setOnClickListener(listener);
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
