/*
 * Covers the screen with a translucent dark layer, using a popup whose only content is a blank
 * view that carries the caller's listener.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-screen dim layer with no content. A tap anywhere goes to the caller's listener, which
 * dismisses the popup and records that it was seen.
 */
public class EmptyPopup extends PopupWindow {

    public EmptyPopup(Context context, View.OnClickListener listener) {
        super(context);
        View view = new View(context);
        // The listener sits on the full-screen content view, so a tap anywhere on the layer
        // reaches it.
        view.setOnClickListener(listener);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The background draws the dim layer, and the content view itself draws nothing.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
    }
}
