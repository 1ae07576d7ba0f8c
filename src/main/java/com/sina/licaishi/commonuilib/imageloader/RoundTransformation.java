/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners of a fixed
 * radius. transform hands the source and the bitmap pool to roundCrop. The radius is written into
 * the disk cache key, so different radii are cached separately.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundTransformation extends BitmapTransformation {
    /**
     * Corner radius in bitmap pixels; it is 4 when the one-argument constructor is used.
     */
    private float radius = 0f;


    public RoundTransformation(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    public RoundTransformation(Context context) {
        this(context,4f);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source size; outWidth and outHeight are ignored.
        return roundCrop(pool,toTransform);
    }

    private  Bitmap roundCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        // A null source gives a null result.
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels one to one onto the rectangle, so only the corner areas
        // outside the arcs are left unpainted.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text uses the float form of the radius, e.g. RoundTransformation4.0.
        messageDigest.update((RoundTransformation.class.getSimpleName() + radius).getBytes(CHARSET));
    }

    public String getId() {
        // Rounds the radius, so both 4.4 and 3.6 give RoundTransformation4, while the disk key
        // above keeps the exact value.
        return RoundTransformation.class.getSimpleName() + Math.round(radius);
    }
}
