// Stands in for android-gif-drawable's GifDrawable (the real one decodes in native code): frames come from a bitmap strip.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The resource is decoded once with BitmapFactory and read as a horizontal strip of frames as wide
 * as the image is high (an image no wider than high is one frame), each shown 100 ms, looping. While running, the RenderTask runs on a
 * shared background thread after each frame's delay and asks the main thread, through mInvalidationHandler, to move
 * to the next frame and redraw.
 */
public class GifDrawable extends Drawable {
    private static final ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GifDrawable");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Runs the rendering task. */
    final ScheduledThreadPoolExecutor mExecutor = EXECUTOR;
    /** The frames and their delays. */
    final GifInfoHandle mNativeInfoHandle;
    /** The current frame index. */
    volatile int mCurrentFrameIndex;
    /** The uptime at which the next frame is due. */
    volatile long mNextFrameRenderTime;
    /** Whether the animation is running. */
    volatile boolean mIsRunning;
    /** Whether frames render only when drawn; never here. */
    volatile boolean mIsRenderingTriggeredOnDraw;
    /** The pending run of the rendering task. */
    volatile ScheduledFuture<?> mRenderTaskSchedule;
    final ConcurrentLinkedQueue<AnimationListener> mListeners = new ConcurrentLinkedQueue<>();
    /** Message -1 moves to the next frame and redraws; any other tells the listeners that loop number what completed. */
    final Handler mInvalidationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                mCurrentFrameIndex = (mCurrentFrameIndex + 1) % mNativeInfoHandle.getNumberOfFrames();
                if (mCurrentFrameIndex == 0) {
                    loop++;
                }
                invalidateSelf();
            } else {
                for (AnimationListener listener : mListeners) {
                    listener.onAnimationCompleted(msg.what);
                }
            }
        }
    };
    private final Bitmap bitmap;
    private final int frameWidth;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect frameRect = new Rect();
    private int loop;

    public GifDrawable(Resources res, int id) {
        // A resource BitmapFactory cannot decode gives null here and then a NullPointerException,
        // where GifDrawable throws an IOException.
        bitmap = BitmapFactory.decodeResource(res, id);
        frameWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
        mNativeInfoHandle = new GifInfoHandle(bitmap.getWidth() / frameWidth);
    }

    /**
     * Moves to the given frame.
     */
    public void seekToFrame(int frameIndex) {
        // There is no range check: a negative index, or one at or past the frame count, makes draw
        // read a rectangle outside the strip, whereas GifDrawable rejects a negative index with an
        // IndexOutOfBoundsException.
        mCurrentFrameIndex = frameIndex;
        invalidateSelf();
    }

    /**
     * Runs the animation from the current frame. A run already pending is replaced.
     */
    public void start() {
        mIsRunning = true;
        if (mRenderTaskSchedule != null) {
            mRenderTaskSchedule.cancel(false);
        }
        mRenderTaskSchedule = mExecutor.schedule(new RenderTask(this), 0, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mIsRunning = false;
        if (mRenderTaskSchedule != null) {
            mRenderTaskSchedule.cancel(false);
        }
    }

    /**
     * The current frame index.
     */
    int getCurrentFrameIndex() {
        return mCurrentFrameIndex;
    }

    /**
     * The number of loops completed so far.
     */
    int getCurrentLoop() {
        // Package-private here, unlike GifDrawable, where this method and getCurrentFrameIndex are
        // public.
        return loop;
    }

    @Override
    public void draw(Canvas canvas) {
        int left = mCurrentFrameIndex * frameWidth;
        frameRect.set(left, 0, left + frameWidth, bitmap.getHeight());
        canvas.drawBitmap(bitmap, frameRect, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frameWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
