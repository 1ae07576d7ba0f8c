/*
 * One frame step of a GifDrawable. It renders the current frame through mNativeInfoHandle and
 * reschedules itself on the drawable's executor after the frame's delay. Once the last frame is
 * rendered it posts a loop message, and it posts a -1 message to mInvalidationHandler.
 */
package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class RenderTask extends SafeRunnable {
    RenderTask(GifDrawable owner) {
        super(owner);
    }

    @Override
    public void doWork() {
        // The returned delay decides everything below. A negative value stops playback instead of
        // scheduling the next run.
        final long invalidationDelay = mGifDrawable.mNativeInfoHandle.renderFrame(mGifDrawable.mCurrentFrameIndex);
        if (invalidationDelay >= 0) {
            // Absolute uptime at which the next frame is due; a 100 ms delay at uptime 5000 gives
            // 5100.
            mGifDrawable.mNextFrameRenderTime = SystemClock.uptimeMillis() + invalidationDelay;
            // The old pending run is removed before scheduling, so at most one run of this task
            // stays queued.
            if (mGifDrawable.isVisible() && mGifDrawable.mIsRunning && !mGifDrawable.mIsRenderingTriggeredOnDraw) {
                mGifDrawable.mExecutor.remove(this);
                mGifDrawable.mRenderTaskSchedule = mGifDrawable.mExecutor.schedule(this, invalidationDelay, TimeUnit.MILLISECONDS);
            }
            if (!mGifDrawable.mListeners.isEmpty() && mGifDrawable.getCurrentFrameIndex() == mGifDrawable.mNativeInfoHandle.getNumberOfFrames() - 1) {
                // Sent only when listeners exist and the current frame is the last one (index 9 of
                // 10 frames). what carries the loop count, and the message is timed for when the
                // next frame is due.
                mGifDrawable.mInvalidationHandler.sendEmptyMessageAtTime(mGifDrawable.getCurrentLoop(), mGifDrawable.mNextFrameRenderTime);
            }
        } else {
            // a negative delay stops playback
            mGifDrawable.mNextFrameRenderTime = Long.MIN_VALUE;
            mGifDrawable.mIsRunning = false;
        }
        // The hasMessages check keeps at most one -1 message waiting.
        if (mGifDrawable.isVisible() && !mGifDrawable.mInvalidationHandler.hasMessages(-1)) {
            // Time 0 lies in the past on the uptime clock, so this message sorts ahead of
            // later-timed ones and is handled as soon as the looper reaches it.
            mGifDrawable.mInvalidationHandler.sendEmptyMessageAtTime(-1, 0L);
        }
    }
}
