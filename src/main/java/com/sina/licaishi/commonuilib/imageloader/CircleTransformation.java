/*
 * Glide transformation that crops a bitmap to the centred square of its shorter side and paints
 * that square as a circle, with an optional ring border. transform builds the output bitmap.
 * updateDiskCacheKey mixes the border width and colour into the key, so results with different
 * borders are cached separately.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorInt;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleTransformation extends BitmapTransformation {

    /**
     * Stroke width of the ring; it stays 0 when the one-argument constructor is used.
     */
    private float mBorderWidth;
    private Paint paint;
    /**
     * Null means no ring is drawn; only the three-argument constructor creates it.
     */
    private Paint mBorderPaint;

    public CircleTransformation(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CircleTransformation(Context context,float width, @ColorInt int borderColor) {
        super(context);
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(width);
        mBorderWidth = width;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output is size by size pixels; outWidth and outHeight are not used.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

        // These offsets center the square. For a 300x200 source, size is 200, dx is 50 and dy is
        // 0, so source columns 50 to 249 fill the circle.
        int dx = (toTransform.getWidth() - size) / 2;
        int dy = (toTransform.getHeight() - size) / 2;
        // Reuses a pooled bitmap of this size when one exists, otherwise allocates a new one
        // below.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        // The shader samples the source in its own coordinates, so it has to be shifted onto the
        // crop whenever the source is not square.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            // Moves the square's top-left corner to the origin, so the circle centred at (radius,
            // radius) covers the centred square.
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        float radius = size/2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if(mBorderPaint!=null){
            // A stroke is centred on its path, so the path is inset by half the width to keep the
            // ring inside the bitmap: size 200 and width 4 give radius 100, a path at 98 and a
            // ring from 96 to 100.
            canvas.drawCircle(radius, radius,radius - mBorderWidth/2f, mBorderPaint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // With no border both extra parts are 0, so the key text is CircleTransformation0.00;
        // width 2 gives CircleTransformation2.0 followed by the colour int.
        messageDigest.update((getId() + mBorderWidth + (mBorderPaint != null ? mBorderPaint.getColor() : 0)).getBytes(CHARSET));
    }

    /**
     * Class simple name; it forms the start of the disk cache key.
     */
    public String getId() {
        return CircleTransformation.class.getSimpleName();
    }
}
