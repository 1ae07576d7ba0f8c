/*
 * ViewGroup for exactly two children, the first a TextView, that places the second child after the
 * end of the text's last line when there is room. onMeasure measures both children, finds the top
 * and right edge of the text's last line with a StaticLayout, and stores one of three modes in
 * layoutMode. onLayout reads that mode and those last-line values, so it relies on onMeasure
 * having run first. In modes 1 and 2 the second child sits at the last line's right edge. In mode
 * 3 it goes below the text.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomLayout extends ViewGroup {

    /**
     * Right edge and top, in pixels, of the first child's last text line, set by measureLastLine
     * on each measure.
     */
    private float lastLineRight;
    private int lastLineTop;
    /**
     * Holds 1, 2 or 3 as chosen in onMeasure; while it is still 0, onLayout positions nothing.
     */
    private int layoutMode;

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // Checked on every measure pass; any other child count throws.
        if(count != 2){
            throw new RuntimeException("CustomLayout child count must is 2");
        }
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        if (!(getChildAt(0) instanceof TextView)){
            throw new RuntimeException("CustomLayout first child view not a TextView");
        }else {
            TextView firstChild =(TextView) getChildAt(0);
            // This runs after measureChildren, so it uses the TextView's width from this pass.
            measureLastLine(firstChild.getText(),firstChild.getMeasuredWidth(),firstChild.getPaint());
        }
        View secondChild = getChildAt(1);
        TextView firstChild =(TextView) getChildAt(0);
        // Mode 1 example: with 300 available, widths of 200 and 80 fit, so the measured width is
        // 280 and the height is the taller child's.
        if(firstChild.getMeasuredWidth()+secondChild.getMeasuredWidth()<=widthSpecSize){
            setMeasuredDimension(firstChild.getMeasuredWidth()+secondChild.getMeasuredWidth(),Math.max(firstChild.getMeasuredHeight(),secondChild.getMeasuredHeight()));
            //布局模式1
            layoutMode = 1;
        }else if(getChildAt(0) instanceof TextView){
            // With 300 available, a last line ending at 250 plus an 80-wide child gives 330, which
            // is over 300, so mode 3 stacks the child under the text. A last line ending at 200
            // gives 280, which fits, so mode 2 is used.
            if((this.lastLineRight+secondChild.getMeasuredWidth())>widthSpecSize){
                setMeasuredDimension(firstChild.getMeasuredWidth(),firstChild.getMeasuredHeight()+secondChild.getMeasuredHeight());
                //布局模式3
                layoutMode = 3;
            }else{
                int height = firstChild.getMeasuredHeight();
                // The height covers the text and also the second child, which starts at the last
                // line's top.
                height = Math.max(height,(this.lastLineTop+secondChild.getMeasuredHeight()));//选取高的一个
                setMeasuredDimension(firstChild.getMeasuredWidth(),height);
                //布局模式2
                layoutMode = 2;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(layoutMode==1||layoutMode==2){
            TextView firstTextView = (TextView)getChildAt(0);
            View firstChild = getChildAt(0);
            View secondChild = getChildAt(1);
            firstTextView.layout(0,0,firstChild.getMeasuredWidth(),firstChild.getMeasuredHeight());
            int secondLeft = (int) this.lastLineRight;
                int secondTop = this.lastLineTop;
                // h runs from the last line's top to the text's content bottom; a shorter second
                // child is centered in that band, so h 40 and a 20-high child give an offset of
                // 10.
                int h = firstTextView.getBottom() - firstTextView.getPaddingBottom() - this.lastLineTop;
                if (secondChild.getMeasuredHeight() < h) {
                    secondTop = this.lastLineTop + (h - secondChild.getMeasuredHeight()) / 2;
                }
            secondChild.layout(secondLeft, secondTop, secondLeft + secondChild.getMeasuredWidth(), secondTop + secondChild.getMeasuredHeight());
        }else if(layoutMode==3){
            View firstChild = getChildAt(0);
            View secondChild = getChildAt(1);
            firstChild.layout(0,0,firstChild.getMeasuredWidth(),firstChild.getMeasuredHeight());
            secondChild.layout(0,firstChild.getMeasuredHeight(),secondChild.getMeasuredWidth(),secondChild.getMeasuredHeight()+firstChild.getMeasuredHeight());
        }
    }

    private void measureLastLine(CharSequence text,int width, TextPaint paint){
        // Lines are broken at the first child's measured width with its own paint, and only the
        // last line's top and right edge are kept.
        StaticLayout layout = new StaticLayout(text,paint,width, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,false);
        int lineCount = layout.getLineCount();
        lastLineTop = layout.getLineTop(lineCount-1);
        lastLineRight = layout.getLineRight(lineCount-1);
    }
}
