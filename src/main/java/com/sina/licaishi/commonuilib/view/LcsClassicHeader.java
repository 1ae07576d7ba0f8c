/*
 * A horizontal refresh header built in code from padding, an empty arrow image and a fixed line of
 * text; getView hands the header itself to the refresh layout.
 */
package com.sina.licaishi.commonuilib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Refresh header: an arrow image beside one line of text, centred. The refresh layout shows it
 * only while a refresh runs.
 */
public class LcsClassicHeader extends LinearLayout implements RefreshHeader {

    private ImageView arrowView;
    private TextView titleText;

    public LcsClassicHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels, reused as the vertical padding and as the gap between arrow and text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        // Shows nothing until setArrowResource supplies a drawable.
        arrowView = new ImageView(context);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleText = new TextView(context);
        titleText.setText("正在刷新...");
        titleText.setTextColor(0xFF808080);
        titleText.setTextSize(14);
        titleText.setPadding(padding, 0, 0, 0);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setArrowResource(int resId) {
        arrowView.setImageResource(resId);
    }

    @Override
    public View getView() {
        // The header is its own view, so the refresh layout adds this object directly.
        return this;
    }
}
