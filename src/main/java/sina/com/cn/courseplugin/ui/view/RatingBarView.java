/*
 * Draws five grey star outlines and overlays orange on each one, clipped to that star's filled
 * share of the current value. star is the only value state. setStar clamps and stores it and
 * onDraw reads it. Touch handling turns a tap position into a whole value and passes it through
 * setStar before telling the listener. The view's size comes from a fixed star size and gap in dp,
 * plus padding.
 */
package sina.com.cn.courseplugin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars drawn in code. setStar fills stars from the left (a fraction fills part of a
 * star). Once a change listener is set, tapping or dragging picks 1 to 5 whole stars.
 */
public class RatingBarView extends View {

    private static final int STAR_COUNT = 5;

    /**
     * Starts full, matching CommentDialog's default rating of 5 before any tap.
     */
    private float star = 5.0F;
    /**
     * Side of each star's square in pixels; the star is drawn in a circle of half this size.
     */
    private float starSize;
    private float starSpacing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = 16 * density;
        starSpacing = 4 * density;
    }

    public void setStar(float star) {
        // Clamps to 0..5, so setStar(7) shows five full stars and setStar(-1) shows none.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public float getStar() {
        return star;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: stars of 32 px and gaps of 8 px give 5*32 + 4*8 = 192 px, plus
        // padding.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact size or a smaller limit from the parent win over this request.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            float top = getPaddingTop();
            buildStarPath(left, top);
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(starPath, paint);
            // Filled share of star i. With star 3.5, stars 0-2 get 1, star 3 gets 0.5 and star 4
            // gets 0.
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                canvas.save();
                // The clip keeps only the left part of the orange copy, so the grey star shows on
                // the unfilled right.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(0xFFFFA200);
                canvas.drawPath(starPath, paint);
                // Restoring drops the clip, so the next star's grey outline is drawn in full.
                canvas.restore();
            }
        }
    }

    private void buildStarPath(float left, float top) {
        float r = starSize / 2;
        float cx = left + r;
        float cy = top + r;
        starPath.reset();
        // Ten points alternating between the outer and the inner radius, starting at the top.
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees starting at -90, so point 0 is straight up.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            // Inner points at 0.4 of the outer radius form the notches between the arms.
            float radius = i % 2 == 0 ? r : r * 0.4F;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Display-only rows (no listener) ignore touches.
        if (onRatingChangeListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each star and its gap take starSize + starSpacing. With 32 + 8 px, x = 50 gives
                // ceil(1.25) = 2 stars.
                int picked = (int) Math.ceil((event.getX() - getPaddingLeft()) / (starSize + starSpacing));
                // A touch left of the first star still picks 1, and a touch past the end picks 5.
                picked = Math.max(1, Math.min(STAR_COUNT, picked));
                // Compares an int with the float, so a fractional value set through setStar always
                // counts as a change.
                if (picked != star) {
                    setStar(picked);
                    onRatingChangeListener.onRatingChange(picked);
                }
                // Returning true on DOWN keeps the MOVE and UP events of the gesture coming to
                // this view.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }
}
