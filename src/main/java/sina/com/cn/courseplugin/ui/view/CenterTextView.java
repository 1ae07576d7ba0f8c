/*
 * TextView that draws its text itself, through a StaticLayout centered across the view's full
 * width, using the view's text size and current text color. onDraw does not call the superclass,
 * so this layout replaces the normal TextView drawing.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {

   private StaticLayout layout;
   private TextPaint paint;

    public CenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is rebuilt when the size changes, and in onDraw when the text or its color
        // has changed.
        initLayout();
    }

    private void initLayout() {
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
        layout = new StaticLayout(getText(),paint,getWidth(), Layout.Alignment.ALIGN_CENTER,1.0f,0.0f,false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is compared by reference, so setting equal text as a new object still causes a
        // rebuild.
        if (layout.getText() != getText() || paint.getColor() != getCurrentTextColor()) initLayout();
        layout.draw(canvas);
    }

}
